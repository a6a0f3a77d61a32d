/*
 * Header row that separates search result groups. setHeader picks a string resource from the
 * record's name and formats the query into it.
 */
package de.miviria.mymovement.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.GridLayout;
import android.widget.TextView;

import de.miviria.movement.R;
import de.miviria.mymovement.database.NamedRecord;

public class SearchSeparatorView extends GridLayout {

    protected TextView titleView;


    public SearchSeparatorView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.search_list_separator, this);
        this.titleView = (TextView) findViewById(R.id.text_title);
    }


    public void setHeader(NamedRecord object, String query) {
        int resid = R.string.search_result_default;
        // Unknown names keep the default resource. For example, a record named "labels" with query
        // "park" shows the label-result string with "park" formatted into it.
        switch (object.getName()) {
            case "keyword":
                resid = R.string.search_result_route;
                break;
            case "labels":
                resid = R.string.search_result_label;
                break;
            case "location":
                resid = R.string.search_result_location;
                break;

        }
        // The chosen string is used as a format pattern with the query as its only argument.
        this.titleView.setText(String.format(getContext().getString(resid), query));
    }

}
