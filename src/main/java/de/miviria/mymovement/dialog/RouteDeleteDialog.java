/*
 * Deletes a route and tells the user and an optional callback whether it worked. deleteLocal calls
 * the application's storage directly and reports at once. deleteRemote shows a spinner progress
 * dialog, runs RouteDeleteTask and reports from its onResult override. Both paths use the same
 * success and failure toast strings, so the callback sees only the Boolean, not which path ran.
 */
package de.miviria.mymovement.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import de.miviria.movement.R;
import de.miviria.mymovement.MyMovementApplication;
import de.miviria.mymovement.model2.Route;
import de.miviria.mymovement.task.RouteDeleteTask;

/**
 * Deletes a route either from local storage or through a background task, depending on whether
 * it was uploaded.
 */
public class RouteDeleteDialog {
	
	public static abstract class DeleteCallback {
		public abstract void onDeleted(Boolean result);
	}
	
	public void delete(Activity activity, Route route, DeleteCallback callback) {
		// Local routes are removed from local storage right away; uploaded routes go through
		// RouteDeleteTask with a progress dialog.
		if (!route.isUploaded()) {
			deleteLocal(activity, route, callback);
		} else {
			deleteRemote(activity, route, callback);
		}
	}
	
	/**
	 * Runs the storage delete on the calling thread, so the toast and the callback both happen
	 * before this method returns, and the callback gets the storage's own Boolean.
	 */
	public void deleteLocal(Activity activity, Route route, DeleteCallback callback) {
		Context context = activity.getApplicationContext();
		boolean result = ((MyMovementApplication) activity.getApplication()).getStorage().deleteRoute(route);
		
		Toast toast = null;
		if (true == result) {
			toast = Toast.makeText(context, context.getString(R.string.toast_route_delete_success), Toast.LENGTH_SHORT);
		} else {
			toast = Toast.makeText(context, context.getString(R.string.toast_route_delete_failed), Toast.LENGTH_SHORT);
		}
		toast.show();
		
		// The callback may be null, and then only the toast reports the result.
		if (null != callback) {
			callback.onDeleted(result);
		}
	}
	
	public void deleteRemote(final Activity activity, final Route route, final DeleteCallback callback) {
		final Context context = activity.getApplicationContext();
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setTitle(context.getString(R.string.dialog_route_delete_title));
		dialog.setMessage(context.getString(R.string.dialog_route_delete_description));
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
		RouteDeleteTask task = new RouteDeleteTask((MyMovementApplication) activity.getApplication(), route) {
			@Override
			public void onResult(int status, Boolean result) {
				// The task's own result handling runs before the toast and the callback.
				super.onResult(status, result);
				
				Toast toast = null;
				if (true == result) {
					toast = Toast.makeText(context, context.getString(R.string.toast_route_delete_success), Toast.LENGTH_SHORT);
				} else {
					toast = Toast.makeText(context, context.getString(R.string.toast_route_delete_failed), Toast.LENGTH_SHORT);
				}
				toast.show();
				
				if (null != callback) {
					// The callback may be null, and then the toast is the only report.
					callback.onDeleted(result);
				}
			}
		};
		task.setProgressDialog(dialog);
		
		task.execute();
	}
	
}
