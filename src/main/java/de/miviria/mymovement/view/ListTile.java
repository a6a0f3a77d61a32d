/*
 * Tile built from a LabelSummary using the list tile layout. The constructor inflates the layout
 * into this view, then sets the text to the label's name and the image to the label's icon
 * resource.
 */
package de.miviria.mymovement.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import de.miviria.movement.R;
import de.miviria.mymovement.model.LabelSummary;

public class ListTile extends BaseTile {

    protected TextView label;
    protected ImageView icon;


    public ListTile(Context context, LabelSummary label) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.list_tile_layout, this);

        // set label
        this.label = (TextView) findViewById(R.id.text);
        this.label.setText(label.getName());

        // set image
        this.icon = (ImageView) findViewById(R.id.image);
        // getIcon is used as a drawable resource id.
        this.icon.setImageResource(label.getIcon());
    }

}
