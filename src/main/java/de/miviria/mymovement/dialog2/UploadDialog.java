/*
 * Shows a dialog for naming a route and choosing its transport modes, then forwards Save to a
 * listener. Before the dialog is built, callers may set a default name and the transports to
 * preselect. onCreateDialog fills the name field and sets each toggle tagged "transport" from that
 * list. The listener then reads the final values through getInputText and getSelectedTransports,
 * which query the live views in inputView.
 */
package de.miviria.mymovement.dialog2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import de.miviria.movement.R;
import de.miviria.mymovement.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

public class UploadDialog extends DialogFragment {

    protected DialogInterface.OnClickListener listener = null;
    protected View inputView = null;
    /**
     * Transport values whose toggles start checked; replaced by an empty list when still null at
     * creation.
     */
    protected List<String> selectedTransports = null;
    /**
     * Text put in the name field; when null at creation it becomes the current time in
     * milliseconds and stays stored.
     */
    protected String defaultName = null;


    /**
     * Walks the tree depth-first. A nested group's matching descendants are added before the group
     * itself, and the root is never tested. For a root holding [A, G[B]] where A, G and B carry
     * the tag, the result is [A, B, G]. Tags are compared with equals, so only tags equal to the
     * given string match.
     */
    private static ArrayList<View> findViewsByTag(ViewGroup root, String tag) {
        ArrayList<View> views = new ArrayList<View>();
        final int childCount = root.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                views.addAll(findViewsByTag((ViewGroup) child, tag));
            }

            final Object tagObj = child.getTag();
            if (tagObj != null && tagObj.equals(tag)) {
                views.add(child);
            }

        }

        return views;
    }


    private void dispatchClick(DialogInterface dialog, int which) {
        this.listener.onClick(dialog, which);
    }


    public String getInputText() {
        EditText input = (EditText) this.inputView.findViewById(R.id.editText);
        return input.getText().toString();
    }


    public void setListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }


    public void setDefaultName(String name) {
        this.defaultName = name;
    }


    public void setSelectedTransports(List<String> transports) {
        this.selectedTransports = transports;
    }


    /**
     * Builds a fresh list from the toggles' current states, in the order findViewsByTag returns
     * them. Every view tagged "transport" under the transports group is cast to ToggleButton.
     */
    public List<String> getSelectedTransports() {
        List<String> selectedTransports = new ArrayList<>();

        ViewGroup transports = (ViewGroup) this.inputView.findViewById(R.id.transports);
        List<View> transportViews = findViewsByTag(transports, "transport");
        for (View button : transportViews) {
            ToggleButton toggle = (ToggleButton) button;
            if (toggle.isChecked()) {
                selectedTransports.add(toggle.getValue());
            }
        }

        return selectedTransports;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflate and set the layout for the dialog
        LayoutInflater inflater = this.getActivity().getLayoutInflater();
        this.inputView = inflater.inflate(R.layout.dialog_upload, null);
        builder.setView(this.inputView);

        // Save forwards to the listener; Cancel only cancels the dialog.
        builder.setTitle(R.string.dialog_title_route_update)
               .setPositiveButton(R.string.dialog_button_save, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       UploadDialog.this.dispatchClick(dialog, which);
                   }
               })
               .setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       dialog.cancel();
                   }
               });

        // set default name
        if (this.defaultName == null) {
            // Time.toMillis(true) gives milliseconds since the epoch, so the default name is a
            // string of digits.
            Time time = new Time(Time.getCurrentTimezone());
            time.setToNow();
            this.defaultName = String.valueOf(time.toMillis(true));
        }
        EditText input = (EditText) this.inputView.findViewById(R.id.editText);
        input.setText(this.defaultName);

        // With no preset list, the membership test below is false for every value, so all toggles
        // start unchecked.
        if (this.selectedTransports == null) {
            this.selectedTransports = new ArrayList<>();
        }
        ViewGroup transports = (ViewGroup) this.inputView.findViewById(R.id.transports);
        List<View> transportViews = findViewsByTag(transports, "transport");
        // Each toggle is set explicitly both ways, so the initial state follows only the preset
        // list, matched by value with contains.
        for (View button : transportViews) {
            ToggleButton toggle = (ToggleButton) button;
            if (this.selectedTransports.contains(toggle.getValue())) {
                toggle.setCheckState(true);
            } else {
                toggle.setCheckState(false);
            }
        }

        return builder.create();
    }

}
