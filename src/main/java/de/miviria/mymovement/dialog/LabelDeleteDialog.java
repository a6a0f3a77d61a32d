/*
 * Deletes a tour label through LabelDeleteTask while a spinner progress dialog is shown, then
 * reports the outcome. delete builds the dialog from string resources and hands it to the task.
 * The onResult override first runs the task's own handling, then shows a success or failure toast,
 * then passes the same Boolean to the optional callback.
 */
package de.miviria.mymovement.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import de.miviria.movement.R;
import de.miviria.mymovement.MyMovementApplication;
import de.miviria.mymovement.model2.Tour;
import de.miviria.mymovement.task.LabelDeleteTask;

public class LabelDeleteDialog {
	
	public static abstract class DeleteCallback {
		public abstract void onDeleted(Boolean result);
	}
	
	public void delete(final Activity activity, final Tour label, final DeleteCallback callback) {
		final Context context = activity.getApplicationContext();
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setTitle(context.getString(R.string.dialog_label_delete_title));
		dialog.setMessage(context.getString(R.string.dialog_label_delete_description));
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
		LabelDeleteTask task = new LabelDeleteTask((MyMovementApplication) activity.getApplication(), label) {
			@Override
			public void onResult(int status, Boolean result) {
				// The task's own result handling runs before the toast and the callback.
				super.onResult(status, result);
				
				Toast toast = null;
				if (true == result) {
					toast = Toast.makeText(context, context.getString(R.string.toast_label_delete_success), Toast.LENGTH_SHORT);
				} else {
					toast = Toast.makeText(context, context.getString(R.string.toast_label_delete_failed), Toast.LENGTH_SHORT);
				}
				toast.show();
				
				// The callback may be null, and then only the toast reports the result.
				if (null != callback) {
					callback.onDeleted(result);
				}
			}
		};
		task.setProgressDialog(dialog);
		
		task.execute();
	}
	
}
