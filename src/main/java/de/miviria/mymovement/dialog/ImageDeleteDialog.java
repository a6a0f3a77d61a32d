/*
 * Deletes an image of a route through ImageDeleteTask while a spinner progress dialog is shown,
 * then reports the outcome. delete builds the dialog from string resources and hands it to the
 * task. The task's onResult override first runs the task's own handling, then shows a success or
 * failure toast, then passes the result to the optional callback.
 */
package de.miviria.mymovement.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import de.miviria.movement.R;
import de.miviria.mymovement.MyMovementApplication;
import de.miviria.mymovement.model2.Route;
import de.miviria.mymovement.model2.Transport;
import de.miviria.mymovement.task.ImageDeleteTask;

public class ImageDeleteDialog {
	
	public static abstract class DeleteCallback {
		public abstract void onDeleted(Boolean result);
	}
	
	public void delete(final Activity activity, final Route route, final Transport photo, final DeleteCallback callback) {
		final Context context = activity.getApplicationContext();
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setTitle(context.getString(R.string.dialog_image_delete_title));
		dialog.setMessage(context.getString(R.string.dialog_image_delete_description));
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
		ImageDeleteTask task = new ImageDeleteTask((MyMovementApplication) activity.getApplication(), route, photo) {
			@Override
			public void onResult(int status, Boolean result) {
				super.onResult(status, result);
				
				Toast toast = null;
				// True picks the success text and false picks the failure text.
				if (true == result) {
					toast = Toast.makeText(context, context.getString(R.string.toast_image_delete_success), Toast.LENGTH_SHORT);
				} else {
					toast = Toast.makeText(context, context.getString(R.string.toast_image_delete_failed), Toast.LENGTH_SHORT);
				}
				toast.show();
				
				// The callback may be null, and then the toast is the only report.
				if (null != callback) {
					callback.onDeleted(result);
				}
			}
		};
		task.setProgressDialog(dialog);
		
		task.execute();
	}
	
}
