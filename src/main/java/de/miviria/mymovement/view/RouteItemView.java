package de.miviria.mymovement.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import de.miviria.movement.R;
import de.miviria.mymovement.model2.Route;

import java.text.DateFormat;

/**
 * List row for a route, showing name, upload state or date, and an optional visibility icon.
 */
public class RouteItemView extends GridLayout {

    protected Route route;
    protected TextView titleView;
    protected TextView subtitleView;
    protected ImageView visibilityIcon;
    protected boolean showVisibility = true;


    public RouteItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.route_list_item, this);

        this.titleView = (TextView) findViewById(R.id.textTitle);
        this.subtitleView = (TextView) findViewById(R.id.textSubtitle);
        this.visibilityIcon = (ImageView) this.findViewById(R.id.visiblity);
    }


    public void setRoute(Route route) {
        this.route = route;
        this.titleView.setText(route.getName());

        // Uploaded routes show their date in the default locale's date-time format, or an empty
        // subtitle when there is no date. Other routes show the not-uploaded text.
        if (route.isUploaded()) {
            this.subtitleView.setText(route.getDate() != null ? DateFormat.getDateTimeInstance().format(route.getDate()) : "");
        } else {
            this.subtitleView.setText(getContext().getString(R.string.text_not_uploaded_yet));
        }

        // setShowVisiblity must be called before setRoute to take effect. The icon is hidden
        // again for a route that doesn't show it.
        if (this.showVisibility && route.isVisible()) {
            this.visibilityIcon.setVisibility(View.VISIBLE);
        } else {
            this.visibilityIcon.setVisibility(View.GONE);
        }
    }


    public void setShowVisiblity(boolean showVisibility) {
        this.showVisibility = showVisibility;
    }
}
