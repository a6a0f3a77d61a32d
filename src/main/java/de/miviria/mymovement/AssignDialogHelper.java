package de.miviria.mymovement;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;

import de.miviria.mymovement.model2.Route;
import de.miviria.mymovement.model2.Tour;
import de.miviria.mymovement.dialog.RouteUpdateDialog;
import de.miviria.mymovement.dialog2.MultiChoiceDialog;
import de.miviria.mymovement.task.LabelListTask;

import java.util.List;

public class AssignDialogHelper {

    /**
     * Loads the labels in the background and shows them in a multi-choice dialog with the route's
     * current labels preselected. The application must be a MyMovementApplication, or the cast
     * throws.
     */
    public static void showAssignDialog(final Route route, final Activity activity, final Application application) {
        LabelListTask task = new LabelListTask((MyMovementApplication)application) {

            @Override
            public void onResult(int resultCode, List<Tour> result) {
                super.onResult(resultCode, result);

                // With no labels, no dialog appears and the route stays unchanged.
                if (result.size() != 0) {

                    MultiChoiceDialog<Tour> dialog = new MultiChoiceDialog<>();
                    dialog.setItems(result);
                    dialog.setSelected(route.getLabels());
                    dialog.setCallback(new MultiChoiceDialog.SelectionCallback<Tour>() {
                        @Override
                        public void onSelected(DialogInterface dialog, List<Tour> selection) {
                            // The selection replaces the route's labels completely before the
                            // update is sent.
                            route.setLabels(selection);
                            new RouteUpdateDialog().update(activity, route);
                        }
                    });

                    dialog.show(activity.getFragmentManager(), null);

                }

            }

        };

        task.execute();
    }
}
