/*
 * List row for a search result, which is either a Route or a Tour. The constructor inflates the
 * row layout and keeps its views. setObject then fills the title and chooses the type icon and the
 * visibility icon from the record's class.
 */
package de.miviria.mymovement.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import de.miviria.movement.R;
import de.miviria.mymovement.database.NamedRecord;
import de.miviria.mymovement.model2.Route;
import de.miviria.mymovement.model2.Tour;

public class SearchItemView extends GridLayout {

    protected TextView titleView;
    protected TextView subtitleView;
    protected ImageView icon;
    protected ImageView visibilityIcon;


    public SearchItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.search_list_item, this);

        this.icon = (ImageView) findViewById(R.id.image);
        this.titleView = (TextView) findViewById(R.id.textTitle);
        this.subtitleView = (TextView) findViewById(R.id.textSubtitle);
        this.visibilityIcon = (ImageView) this.findViewById(R.id.visiblity);
    }


    public void setObject(NamedRecord object) {
        this.titleView.setText(object.getName());

        // Any record that is not a Route is cast to Tour below, so only those two types can be
        // passed.
        boolean isRoute = object instanceof Route;
        if (isRoute) {
            this.icon.setImageResource(R.drawable.ic_action_locations_dark);
            // This method only ever makes the visibility icon visible; when the test fails, it
            // keeps whatever state the layout or an earlier call left.
            if (((Route) object).isVisible()) {
                this.visibilityIcon.setVisibility(View.VISIBLE);
            }
        } else {
            this.icon.setImageResource(R.drawable.ic_action_tags_dark);
            // Same rule as LabelItemView: labels of visibility 1 or 2 show the visibility icon.
            if (((Tour) object).hasVisibility(1) || ((Tour) object).hasVisibility(2)) {
                this.visibilityIcon.setVisibility(View.VISIBLE);
            }
        }
    }

}
