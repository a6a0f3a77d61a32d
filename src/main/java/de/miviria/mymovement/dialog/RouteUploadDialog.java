/*
 * Uploads a route through RouteCreateTask, built from the application's session, while a spinner
 * progress dialog is shown. The deliverResult override runs the task's own handling first. It then
 * judges success only by whether the UploadResult is non-null, shows the matching toast and passes
 * that same result on to the optional callback.
 */
package de.miviria.mymovement.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import de.miviria.movement.R;
import de.miviria.mymovement.MyMovementApplication;
import de.miviria.mymovement.model2.Route;
import de.miviria.mymovement.model.UploadResult;
import de.miviria.mymovement.task.RouteCreateTask;

public class RouteUploadDialog {
	
	/**
	 * Receives the UploadResult, or null when the upload failed.
	 */
	public abstract static class UploadCallback {
		public abstract void onComplete(UploadResult result);
	}
	
	public void upload(final Activity activity, final Route route, final UploadCallback callback) {
		final Context context = activity.getApplicationContext();
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setTitle(context.getString(R.string.dialog_route_upload_title));
		dialog.setMessage(context.getString(R.string.dialog_route_upload_description));
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
		RouteCreateTask task = new RouteCreateTask(((MyMovementApplication) activity.getApplication()).getSession(), route) {
			@Override
			protected void onPostExecute(UploadResult result) {
				// Forwards the task's result to deliverResult, so the toast and callback
				// below run when the task finishes.
				deliverResult(result);
			}
			@Override
			protected void deliverResult(UploadResult result) {
				super.deliverResult(result);
				
				Toast toast = null;
				// A null result counts as failure, and that null is still passed to onComplete
				// below.
				if (null != result) {
					toast = Toast.makeText(context, context.getString(R.string.toast_route_upload_success), Toast.LENGTH_SHORT);
				} else {
					toast = Toast.makeText(context, context.getString(R.string.toast_route_upload_failed), Toast.LENGTH_SHORT);
				}
				toast.show();
				
				// The callback may be null, and then only the toast reports the outcome.
				if (null != callback) {
					callback.onComplete(result);
				}
			}
		};
		task.setProgressDialog(dialog);
		
		task.execute();
	}
	
}
