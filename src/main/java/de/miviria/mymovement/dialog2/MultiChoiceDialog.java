/*
 * Shows a dialog with a checkable list of named records and reports the checked ones when Save is
 * pressed. setItems, setSelected and setCallback must be called before the fragment creates its
 * dialog, because onCreateDialog reads all three. The items fill an ArrayAdapter inside a
 * multiple-choice ListView. Rows whose item matches a preselected record by hash code start
 * checked. The positive button gathers the checked rows into a new list and passes it to the
 * callback.
 */
package de.miviria.mymovement.dialog2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.miviria.movement.R;
import de.miviria.mymovement.database.NamedRecord;

import java.util.ArrayList;
import java.util.List;

public class MultiChoiceDialog<T extends NamedRecord> extends DialogFragment {

    protected SelectionCallback callback;
    protected List<T> items;
    protected List<T> selected;
    protected ArrayAdapter<T> adapter;
    protected ListView listView;


    public void setCallback(SelectionCallback callback) {
        this.callback = callback;
    }


    public void setItems(List<T> items) {
        this.items = items;
    }


    public void setSelected(List<T> selected) {
        this.selected = selected;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        // Each row shows the item's toString through the platform's multiple-choice row layout.
        this.adapter = new ArrayAdapter<T>(getActivity(), android.R.layout.simple_list_item_multiple_choice, this.items);

        // listView
        this.listView = new ListView(getActivity());
        this.listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        this.listView.setAdapter(this.adapter);

        // check the preselected items
        for (int i = 0; i < this.adapter.getCount(); i++) {
            for (T item : selected) {
                if (this.adapter.getItem(i).hashCode() == item.hashCode()) {
                    this.listView.setItemChecked(i, true);
                }
            }
        }

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.dialog_title_select_labels)
               .setPositiveButton(R.string.dialog_button_save, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       // The array can still hold positions that were checked and then unchecked,
                       // with a false value, so only true entries are taken. Keys come in
                       // ascending order, so the selection follows list order, e.g. rows 3 and 0
                       // checked give [item0, item3].
                       SparseBooleanArray checked = listView.getCheckedItemPositions();
                       List<T> selection = new ArrayList<>();
                       for (int i = 0; i < checked.size(); i++) {
                           if (checked.valueAt(i)) {
                               selection.add((T) listView.getItemAtPosition(checked.keyAt(i)));
                           }
                       }
                       callback.onSelected(dialog, selection);
                   }
               })
               .setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
                   // Cancel only closes the dialog; the callback is not called.
                   public void onClick(DialogInterface dialog, int id) {
                   }
               });

        // show the list view in the dialog
        builder.setView(listView);

        return builder.create();
    }


    public static interface SelectionCallback<T> {
        void onSelected(final DialogInterface dialog, List<T> selection);
    }

}
