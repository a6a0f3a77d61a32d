package de.miviria.mymovement.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import de.miviria.movement.R;
import de.miviria.mymovement.model2.Tour;

/**
 * List row showing a tour's name and, for visibility 1 or 2, a visibility icon.
 */
public class LabelItemView extends GridLayout {

    protected Tour label;
    protected TextView titleView;
    protected ImageView visibilityIcon;


    public LabelItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.label_list_item, this);

        this.titleView = (TextView) findViewById(R.id.textTitle);
        this.visibilityIcon = (ImageView) this.findViewById(R.id.visiblity);
    }


    public void setLabel(Tour label) {
        this.label = label;
        this.titleView.setText(label.getName());

        // The icon is hidden again for a tour of any other visibility.
        if (label.hasVisibility(1) || label.hasVisibility(2)) {
            this.visibilityIcon.setVisibility(View.VISIBLE);
        } else {
            this.visibilityIcon.setVisibility(View.GONE);
        }
    }
}
