/*
 * Shows a single-choice dialog over any ListAdapter and hands the chosen adapter item to a
 * callback on Save. Callers set the adapter, callback and optionally a title, then may preselect a
 * row with selectByLabel before the dialog is built. Tapping a row only updates selectedIndex; the
 * item is resolved from the adapter when Save is pressed.
 */
package de.miviria.mymovement.dialog2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ListAdapter;

import de.miviria.movement.R;

public class SingleChoiceDialog extends DialogFragment {

    /**
     * Title string resource, replaced by setTitle.
     */
    protected int titleResId = R.string.dialog_title_select;
    /**
     * Starts at 0, so the first row is preselected unless selectByLabel or a tap changes it.
     */
    protected int selectedIndex;
    protected ListAdapter adapter;
    protected ChoiceCallback callback = null;


    public void setTitle(int titleResId) {
        this.titleResId = titleResId;
    }


    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
    }


    public void setCallback(ChoiceCallback callback) {
        this.callback = callback;
    }


    /**
     * Requires the adapter to be set. The first row whose toString equals the query wins. When
     * nothing matches, selectedIndex keeps its previous value, e.g. 0.
     */
    public void selectByLabel(final String query) {
        for (int i = 0; i < this.adapter.getCount(); i++) {
            if (this.adapter.getItem(i).toString().equals(query)) {
                this.selectedIndex = i;
                break;
            }
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(this.titleResId)
               .setSingleChoiceItems(this.adapter, this.selectedIndex, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int choice) {
                       SingleChoiceDialog.this.selectedIndex = choice;
                   }
               })
               .setPositiveButton(R.string.dialog_button_save, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       // Passes the item at the last recorded index, which is the first row if the
                       // user never tapped one.
                       SingleChoiceDialog.this.callback.onSelected(dialog, SingleChoiceDialog.this.adapter.getItem(SingleChoiceDialog.this.selectedIndex));
                   }
               })
               .setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       dialog.cancel();
                   }
               });

        return builder.create();
    }


    public static interface ChoiceCallback {
        void onSelected(final DialogInterface dialog, Object choice);
    }

}
