/*
 * Removes a route's photo on a background thread. An optional progress dialog is shown before the
 * request and dismissed once the result has been delivered. Data is true only for a 200 reply and
 * false for any other completed request.
 */
package de.miviria.mymovement.task;

import android.app.ProgressDialog;
import android.util.Log;

import de.miviria.mymovement.MyMovementApplication;
import de.miviria.mymovement.http.HttpRequest;
import de.miviria.mymovement.http.HttpResponse2;
import de.miviria.mymovement.model2.Route;
import de.miviria.mymovement.model2.Transport;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

/**
 * Deletes one photo of a route, addressed by route id and photo id, through an authenticated
 * GET.
 */
public class ImageDeleteTask extends AuthenticatedTask<Boolean> {

	protected Route route;
	protected Transport photo;

	/**
	 * Optional. Set it with setProgressDialog before execute; while it is null, nothing is shown
	 * or dismissed.
	 */
	protected ProgressDialog dialog;

	public ImageDeleteTask(MyMovementApplication application, Route route, Transport photo) {
		super(application);
		this.photo = photo;
		this.route = route;
	}

	protected Result<Boolean> deleteImage(Object... params) {
		final Result<Boolean> result = new Result<Boolean>();
		final HttpRequest request = createGetRequest(String.format("https://www.routes.example/service/image/delete/%s/%s", route.getId(), photo.getId()));

		try {
			final HttpResponse2 response = httpClient.execute(request);
			result.setCode(response.getCode());
			if (response.getCode() == HttpURLConnection.HTTP_OK) {
				result.setData(true);
			} else {
				result.setData(false);
			}
		} catch (UnsupportedEncodingException e) {
			Log.e("AuthenticatedRemoteTask", e.getMessage());
		}

		return result;
	}

	public void setProgressDialog(ProgressDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if (dialog != null) {
			dialog.show();
		}
	}

	@Override
	protected void deliverResult(Result<Boolean> result) {
		// Dismissed after the parent's delivery, so the dialog stays up until the result has been
		// handed on.
		super.deliverResult(result);

		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onPostExecute(Result<Boolean> result) {
		deliverResult(result);
	}

	@Override
	protected Result<Boolean> doInBackground(final Object... params) {
		return deleteImage(params);
	}
}
