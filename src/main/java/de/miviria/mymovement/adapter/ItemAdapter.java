/*
 * Serves as the base list adapter over an in-memory list. It answers count, item and id queries
 * from the list, and subclasses only build views. The id of an item is its position, so ids change
 * whenever the list changes.
 */
package de.miviria.mymovement.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a plain item list; subclasses build the row views in getView.
 */
public abstract class ItemAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> items = new ArrayList<T>();

    public ItemAdapter(Context context) {
        this.context = context;
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * Only swaps the list reference. The caller must call notifyDataSetChanged for the list view
     * to redraw.
     */
    public void setItems(List<T> items) {
        this.items = items;
    }

    public T itemAt(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return itemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
