/*
 * Gives list screens two dialogs that change an entity's visibility and then pass the entity to an
 * update dialog chosen by its runtime type: a Route goes through RouteUpdateDialog and a Tour
 * through LabelUpdateDialog. The share dialog sets shared visibility when the user confirms, and
 * it shares only after the update reports success. The privacy dialog lets the user pick private
 * or public and starts the update without waiting on its result. Both dialogs set the visibility
 * on the in-memory entity before any update starts.
 */
package de.miviria.mymovement.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import de.miviria.movement.R;
import de.miviria.mymovement.AppUtils;
import de.miviria.mymovement.model2.Entity;
import de.miviria.mymovement.model2.Route;
import de.miviria.mymovement.model2.Tour;
import de.miviria.mymovement.dialog.LabelUpdateDialog;
import de.miviria.mymovement.dialog.RouteUpdateDialog;
import de.miviria.mymovement.dialog2.SingleChoiceDialog;

import java.util.Arrays;

/**
 * Base for list screens that offer share and privacy dialogs for routes and labels.
 */
abstract class RouteActionActivity extends ListActivity {

    /**
     * Asks for confirmation before sharing; the entity changes only when OK is pressed, so
     * cancelling leaves its visibility as it was.
     */
    protected void showShareDialog(final Entity entity)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Add the buttons
        builder.setMessage(getString(R.string.dialog_share_route_description))
                .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // 2: shared visibility
                        entity.setVisibility(2);

                        // Sharing happens only after the update reports success. Entities that are
                        // neither Route nor Tour get the new visibility but are not updated or
                        // shared.
                        if(entity instanceof Route)
                            new RouteUpdateDialog().update(RouteActionActivity.this, (Route)entity, new RouteUpdateDialog.UpdateCallback(){
                                @Override
                                public void onUpdated(Boolean result) {
                                    // A failed update leaves the entity with shared visibility in
                                    // memory but shares nothing.
                                    if(result)
                                        AppUtils.shareMovement(RouteActionActivity.this, (Route)entity);
                                }
                            });
                        else if (entity instanceof Tour)
                            new LabelUpdateDialog().update(RouteActionActivity.this, (Tour)entity, new LabelUpdateDialog.UpdateCallback(){
                                @Override
                                public void onUpdated(Boolean result) {
                                    if(result)
                                        AppUtils.shareLabel(RouteActionActivity.this, (Tour)entity);
                                }
                            });

                    }
                })
                .setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel only closes the dialog; the entity is not touched.
                        dialog.cancel();
                    }
                });
        Dialog dialog = builder.create();

        dialog.show();
    }

    /**
     * Shows a single-choice list preselected from the entity's current state: visibility 0
     * preselects private, and any other value, including shared, preselects public.
     */
    protected void showPrivacyDialog(final Entity entity) {
        final String privateLabel = getString(R.string.privacy_visibility_private);
        final String publicLabel = getString(R.string.privacy_visibility_public);
        final SingleChoiceDialog visibilityDialog = new SingleChoiceDialog();
        // Rows are ordered private then public. The same two label strings drive both the
        // preselection and the reading of the choice, so they must stay in step with this list.
        final ArrayAdapter<String> visibilityAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, Arrays.asList(privateLabel, publicLabel));

        visibilityDialog.setAdapter(visibilityAdapter);
        visibilityDialog.setTitle(R.string.dialog_privacy_visibility_select);

        // 0: private visibility
        if(entity.hasVisibility(0))
            visibilityDialog.selectByLabel(privateLabel);
        else
            visibilityDialog.selectByLabel(publicLabel);

        visibilityDialog.setCallback(new SingleChoiceDialog.ChoiceCallback() {
            @Override
            public void onSelected(DialogInterface dialog, Object choice) {

                // Choosing the public label stores visibility 2, the same shared value the share
                // dialog uses; every other choice stores 0.
                if(choice.toString() == publicLabel)
                    entity.setVisibility(2);
                else
                    entity.setVisibility(0);

                // Unlike sharing, these updates take no callback, so the result is not acted on.
                // The local visibility keeps the chosen value either way.
                if(entity instanceof Route)
                    new RouteUpdateDialog().update(RouteActionActivity.this, (Route)entity);
                else if (entity instanceof Tour)
                    new LabelUpdateDialog().update(RouteActionActivity.this, (Tour)entity);

            }
        });
        // Shown through the fragment manager with no tag.
        visibilityDialog.show(getFragmentManager(), null);
    }

}
