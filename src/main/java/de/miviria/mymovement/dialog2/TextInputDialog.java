/*
 * Asks the user for one line of text under the add-label title. onCreateDialog inflates the input
 * layout and keeps it in inputView. The Save button forwards its click to the listener given
 * through setListener, which can then read the typed text with getInputText. Cancel closes the
 * dialog without calling the listener.
 */
package de.miviria.mymovement.dialog2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import de.miviria.movement.R;

public class TextInputDialog extends DialogFragment {

    /**
     * Receives the positive button's dialog and button id unchanged.
     */
    protected DialogInterface.OnClickListener listener = null;
    /**
     * Set only in onCreateDialog, so getInputText works only after the dialog has been created.
     */
    protected View inputView = null;


    private void dispatchClick(DialogInterface dialog, int which) {
        this.listener.onClick(dialog, which);
    }


    /**
     * Reads the EditText with id editText from the inflated layout at the moment of the call.
     */
    public String getInputText() {
        EditText input = (EditText) this.inputView.findViewById(R.id.editText);
        return input.getText().toString();
    }


    public void setListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());

        // Inflate and set the layout for the dialog
        LayoutInflater inflater = this.getActivity().getLayoutInflater();
        this.inputView  = inflater.inflate(R.layout.dialog_text_input, null);
        builder.setView(this.inputView);

        builder.setTitle(R.string.dialog_title_add_label)
               .setPositiveButton(R.string.dialog_button_save, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       TextInputDialog.this.dispatchClick(dialog, which);
                   }
               })
               .setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       dialog.cancel();
                   }
               });

        return builder.create();
    }

}
