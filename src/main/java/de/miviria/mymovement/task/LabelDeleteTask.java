/*
 * Deletes a label by id on a background thread. An optional progress dialog is shown before the
 * request and dismissed after delivery. Data is true for a 200 reply and false for any other code
 * the server returns.
 */
package de.miviria.mymovement.task;

import android.app.ProgressDialog;
import android.util.Log;

import de.miviria.mymovement.MyMovementApplication;
import de.miviria.mymovement.http.HttpRequest;
import de.miviria.mymovement.http.HttpResponse2;
import de.miviria.mymovement.model2.Tour;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

public class LabelDeleteTask extends AuthenticatedTask<Boolean> {

	protected Tour label;

	/**
	 * Optional. Set it with setProgressDialog before execute, or no dialog is shown or dismissed.
	 */
	protected ProgressDialog dialog;

	public LabelDeleteTask(MyMovementApplication application, Tour label) {
		super(application);
		this.label = label;
	}

	protected Result<Boolean> deleteLabel(Object... params) {
		final Result<Boolean> result = new Result<Boolean>();
		final HttpRequest request = createGetRequest(String.format("https://www.routes.example/service/label/delete/%s", label.getId()));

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
		super.deliverResult(result);

		// Dismissed only after the parent has delivered the result.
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
		return deleteLabel(params);
	}
}
