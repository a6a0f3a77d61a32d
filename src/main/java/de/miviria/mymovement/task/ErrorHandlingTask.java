/*
 * Base task that holds the application and shows a short toast from a string resource when a
 * request ends with 408. It leaves every other code to subclasses.
 */
package de.miviria.mymovement.task;

import android.widget.Toast;

import de.miviria.movement.R;
import de.miviria.mymovement.MyMovementApplication;

import java.net.HttpURLConnection;

abstract class ErrorHandlingTask<T> extends RequestTask<T> {

	MyMovementApplication application;

	public ErrorHandlingTask(MyMovementApplication application) {
		super();
		this.application = application;
	}
	
	@Override
	protected void onResult(int code, T data) {
		if (code == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
			Toast.makeText(application.getApplicationContext(), application.getString(R.string.toast_error_no_internet_connection), Toast.LENGTH_SHORT).show();
		}
	}

}
