/*
 * Updates a tour label through LabelUpdateTask, built from the application's session, while a
 * spinner progress dialog is shown. The onPostExecute override casts the task's Object result to
 * Boolean and routes it into handleResult. The handleResult override runs the task's own handling
 * first, then shows a success or failure toast and calls the optional callback.
 */
package de.miviria.mymovement.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import de.miviria.movement.R;
import de.miviria.mymovement.MyMovementApplication;
import de.miviria.mymovement.model2.Tour;
import de.miviria.mymovement.task.LabelUpdateTask;

public class LabelUpdateDialog {
	
	public static abstract class UpdateCallback {
		public abstract void onUpdated(Boolean result);
	}
	
	/**
	 * Form without a callback, so the toast alone reports the outcome.
	 */
	public void update(Activity activity, Tour label) {
		update(activity, label, null);
	}
	
	public void update(final Activity activity, final Tour label, final UpdateCallback callback) {
		final Context context = activity.getApplicationContext();
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setTitle(context.getString(R.string.dialog_label_update_title));
		dialog.setMessage(context.getString(R.string.dialog_label_update_description));
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
		LabelUpdateTask task = new LabelUpdateTask(((MyMovementApplication) activity.getApplication()).getSession(), label) {
			@Override
			protected void onPostExecute(Object result) {
				// Sends the finished result into handleResult, so the toast and callback below run
				// once the task completes.
				handleResult((Boolean) result);
			}
			@Override
			protected void handleResult(Boolean result) {
				super.handleResult(result);
				
				Toast toast = null;
				if (result) {
					toast = Toast.makeText(context, context.getString(R.string.toast_label_update_success), Toast.LENGTH_SHORT);
				} else {
					toast = Toast.makeText(context, context.getString(R.string.toast_label_update_failed), Toast.LENGTH_SHORT);
				}
				toast.show();
				
				// The callback may be null, as in the one-argument update.
				if (null != callback) {
					callback.onUpdated(result);
				}
			}
		};
		task.setProgressDialog(dialog);
		
		task.execute();
	}
	
}
