/*
 * Base for tasks that call the service with the user's session. Each request built through
 * createRequest gets the session credentials attached. A 403 reply clears the stored login and
 * relaunches the app. Subclasses share one static requester and one JSON mapper, and hand their
 * Result on through deliverResult.
 */
package de.miviria.mymovement.task;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.miviria.mymovement.MyMovementApplication;
import de.miviria.mymovement.http.HttpRequest;
import de.miviria.mymovement.http.HttpRequester;
import de.miviria.mymovement.http.JsonMapper;

import java.net.HttpURLConnection;

public abstract class AuthenticatedTask<T> extends ErrorHandlingTask<T> {

	/**
	 * Static, so one requester and one mapper serve every subclass and every running task.
	 */
	static HttpRequester httpClient = new HttpRequester();
	static JsonMapper converter = new JsonMapper();

	public AuthenticatedTask(MyMovementApplication application) {
		super(application);
	}

	@Override
	public HttpRequest createRequest(final String url, final String method) {
		final HttpRequest request = super.createRequest(url, method);
		request.setCredentials(application.getSession());

		return request;
	}

	@Override
	protected void onResult(int code, T data) {
		// The parent runs first, so its timeout toast still applies; only a 403 leads to the
		// logout below.
		super.onResult(code, data);
		if (code == HttpURLConnection.HTTP_FORBIDDEN) {
			// session rejected: forget the stored login and restart the app
			final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(application.getApplicationContext());
			final SharedPreferences.Editor editor = preferences.edit();
			editor.putString("username", null);
			editor.putString("token", null);
			editor.commit();

			// This is the package's own launch intent. NEW_TASK is needed because the activity is
			// started from the application rather than from an activity.
			final Intent intent = application.getBaseContext().getPackageManager().getLaunchIntentForPackage(application.getBaseContext().getPackageName());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			application.startActivity(intent);
		}
	}

	@Override
	protected void deliverResult(Result<T> result) {
		super.deliverResult(result);
	}

	protected void onPostExecute(Result<T> result) {
		deliverResult(result);
	}

}
