/*
 * Runs the search screen. Each press of the search button sends the keyword to a background
 * SearchTask. The resulting groups are flattened into a single list for the adapter: a group row
 * followed by its records. In that list, group entries draw as header rows, and everything else
 * draws as a record row. Tapping a Route opens RouteActivity and tapping a Tour opens
 * LabelActivity, each with the record's id as an extra.
 */
package de.miviria.mymovement.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import de.miviria.movement.R;
import de.miviria.mymovement.MyMovementApplication;
import de.miviria.mymovement.adapter.ItemAdapter;
import de.miviria.mymovement.database.NamedRecord;
import de.miviria.mymovement.model2.NamedGroup;
import de.miviria.mymovement.model2.Route;
import de.miviria.mymovement.model2.Tour;
import de.miviria.mymovement.task.SearchTask;
import de.miviria.mymovement.view.SearchItemView;
import de.miviria.mymovement.view.SearchSeparatorView;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches routes and labels by keyword: each result group gets a header row, then its records.
 */
public class SearchActivity extends ListActivity {

    /**
     * Holds group rows and record rows together, so getView decides the row type by looking at
     * each item.
     */
    protected ItemAdapter<NamedRecord> resultAdapter;
    /**
     * Remembers the last query so header rows can show it alongside the group.
     */
    protected String keyword;

    protected void search(String query) {
        keyword = query;
        new SearchTask((MyMovementApplication) getApplication(), query) {
            @Override
            public void onResult(int status, List<NamedGroup> groups) {
                super.onResult(status, groups);
                // Example: two groups with 2 and 1 records give 5 rows: header, 2 records, header,
                // 1 record. A null result from the task leaves an empty list.
                List<NamedRecord> rows = new ArrayList<NamedRecord>();
                if (groups != null) {
                    for (NamedGroup group : groups) {
                        rows.add(group);
                        for (Object record : group.getItems()) {
                            rows.add((NamedRecord) record);
                        }
                    }
                }
                // Replaces the whole list rather than appending to it, so results from an earlier
                // search disappear.
                resultAdapter.setItems(rows);
                resultAdapter.notifyDataSetChanged();
            }
        }.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        resultAdapter = new ItemAdapter<NamedRecord>(getApplicationContext()) {
            @Override
            public View getView(int i, View itemView, ViewGroup viewGroup) {
                // No view is reused. A new header or record view is built for every position each
                // time it is shown.
                NamedRecord item = itemAt(i);
                if (item instanceof NamedGroup) {
                    SearchSeparatorView header = new SearchSeparatorView(context);
                    header.setHeader(item, keyword);
                    return header;
                }
                SearchItemView row = new SearchItemView(context);
                row.setObject(item);
                return row;
            }
        };
        getListView().setAdapter(resultAdapter);

        findViewById(R.id.button_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search(((EditText) findViewById(R.id.editText)).getText().toString());
            }
        });
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Group header rows are neither Route nor Tour, so tapping one does nothing.
        Object item = l.getItemAtPosition(position);
        if (item instanceof Route) {
            Intent intent = new Intent(this, RouteActivity.class);
            intent.putExtra("routeId", ((Route) item).getId());
            startActivity(intent);
        } else if (item instanceof Tour) {
            Intent intent = new Intent(this, LabelActivity.class);
            intent.putExtra("labelId", ((Tour) item).getId());
            startActivity(intent);
        }
    }
}
