/*
 * Creates a label on the server. The label text is sent as a JSON body in an authenticated POST,
 * and the reply's nested label object is parsed into a Tour. The method returns that Tour on
 * success and null otherwise.
 */
package de.miviria.mymovement.task;

import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;

import de.miviria.mymovement.AppUtils;
import de.miviria.mymovement.http.JsonMapper;
import de.miviria.mymovement.model.Credentials;
import de.miviria.mymovement.model2.Tour;

import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LabelCreateTask extends AsyncTask<Object, Void, Tour> {

	protected Credentials user;
	protected String label;

	public LabelCreateTask(Credentials user, String label) {
		super();

		this.user = user;
		this.label = label;
	}

	protected Tour createLabel(Object... params) {
		// A non-200 status or any exception clears this flag, and the method returns the parsed
		// label only while it stays true.
		Boolean success = true;
		AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
		JsonMapper converter = new JsonMapper();

		Tour gpsLabel = null;

		final JSONObject labelJson = new JSONObject();

		try {
			HttpPost request = AppUtils.createAuthPost("https://www.routes.example/service/label/create", user);

			labelJson.put("label", label);

			request.setEntity(new ByteArrayEntity(labelJson.toString().getBytes("UTF-8")));

			HttpResponse response = client.execute(request);

			// A non-200 reply is still read and parsed below, but the parsed label is dropped on
			// return.
			if (response.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK) {
				success = false;
			}

			String responseContent = EntityUtils.toString(response.getEntity());

			final JSONObject json = new JSONObject(responseContent);
			gpsLabel = converter.parseObject(json.getJSONObject("label"), Tour.class);
		} catch (JSONException e) {
			success = false;
			e.printStackTrace();
		} catch (Exception e) {
			success = false;
			e.printStackTrace();
		} finally {
			// Closed in finally, so the client is released on every path, including failures.
			client.close();
		}

		return (success) ? gpsLabel : null;
	}

	@Override
	protected Tour doInBackground(Object... params) {
		return createLabel(params);
	}
}
