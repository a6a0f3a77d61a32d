/*
 * Lists the user's labels with an authenticated GET and maps each entry of the reply's labels
 * array to a Tour. The Result always gets the code of a completed request and gets the list only
 * on 200.
 */
package de.miviria.mymovement.task;

import de.miviria.mymovement.MyMovementApplication;
import de.miviria.mymovement.http.HttpRequest;
import de.miviria.mymovement.http.HttpResponse2;
import de.miviria.mymovement.model2.Tour;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LabelListTask extends AuthenticatedTask<List<Tour>> {

	public LabelListTask(MyMovementApplication application) {
		super(application);
	}

	protected Result<List<Tour>> listLabels(Object... params) {
		final Result<List<Tour>> result = new Result<List<Tour>>();
		try {
			final HttpRequest request = createGetRequest("https://www.routes.example/service/label/list");
			final HttpResponse2 response = httpClient.execute(request);
			result.setCode(response.getCode());

			if (response.getCode() == HttpURLConnection.HTTP_OK) {
				final JSONObject json = new JSONObject(response.getBody());
				// The body must contain a labels array; otherwise getJSONArray throws, and the
				// result keeps its code with no data.
				final JSONArray labels = json.getJSONArray("labels");

				final List<Tour> gpsLabels = converter.parseList(labels, Tour.class);

				result.setData(gpsLabels);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	protected Result<List<Tour>> doInBackground(Object... params) {
		return listLabels(params);
	}
}
