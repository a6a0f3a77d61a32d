/*
 * Uploads a new route as JSON in an authenticated POST. The reply becomes an UploadResult holding
 * the stored Route and its list of tag strings. An optional progress dialog is shown before the
 * work and dismissed after delivery. The method returns null when the status is not 200 or any
 * step throws.
 */
package de.miviria.mymovement.task;

import android.app.ProgressDialog;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;

import de.miviria.mymovement.AppUtils;
import de.miviria.mymovement.http.JsonMapper;
import de.miviria.mymovement.model.Credentials;
import de.miviria.mymovement.model.UploadResult;
import de.miviria.mymovement.model2.Route;

import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteCreateTask extends AsyncTask<Object, Void, UploadResult> {

	protected Credentials user;
	protected Route route;

	protected ProgressDialog dialog;

	public RouteCreateTask(Credentials user, Route route) {
		super();

		this.user = user;
		this.route = route;
	}

	protected UploadResult createRoute(Object... params) {
		// A non-200 status or any exception clears this flag, and the method returns the
		// UploadResult only while it stays true.
		Boolean success = true;
		AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
		JsonMapper converter = new JsonMapper();

		UploadResult uploadResult = null;

		try {
			final JSONObject routeJson = converter.toRouteJson(route, false);

			HttpPost request = AppUtils.createAuthPost("https://www.routes.example/service/route/create", user);

			request.setEntity(new ByteArrayEntity(routeJson.toString().getBytes("UTF-8")));

			HttpResponse response = client.execute(request);

			// A non-200 reply is still parsed below, but the result is dropped on return.
			if (response.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK) {
				success = false;
			}

			String responseContent = EntityUtils.toString(response.getEntity());
			final JSONObject json = new JSONObject(responseContent);

			// The reply must contain both a route object and a tags array. If either is missing,
			// getJSON throws and the task yields null.
			uploadResult = new UploadResult(converter.parseObject(json.getJSONObject("route"), Route.class), converter.parseList(json.getJSONArray("tags"), String.class));
		} catch (JSONException e) {
			success = false;
			e.printStackTrace();
		} catch (Exception e) {
			success = false;
			e.printStackTrace();
		} finally {
			// Closed in finally, so the client is released even when the request or parsing fails.
			client.close();
		}

		return (success) ? uploadResult : null;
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
	protected void onPostExecute(UploadResult result) {
		deliverResult(result);
	}

	protected void deliverResult(UploadResult result) {
		// Calls AsyncTask's own onPostExecute rather than this class's override, which would loop
		// straight back into deliverResult.
		super.onPostExecute(result);

		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	protected UploadResult doInBackground(Object... params) {
		return createRoute(params);
	}
}
