/*
 * Fetches one label by id with an authenticated GET and maps the whole JSON body to a Tour. The
 * Result holds the status code for any completed request and the Tour only on 200.
 */
package de.miviria.mymovement.task;

import de.miviria.mymovement.MyMovementApplication;
import de.miviria.mymovement.http.HttpRequest;
import de.miviria.mymovement.http.HttpResponse2;
import de.miviria.mymovement.model2.Tour;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class LabelDetailsTask extends AuthenticatedTask<Tour> {
	
	protected String labelId;
	
	public LabelDetailsTask(MyMovementApplication application, String labelId) {
		super(application);
		this.labelId = labelId;
	}

	protected Result<Tour> fetchLabel(Object... params) {
		final Result<Tour> result = new Result<Tour>();
		try {
			final HttpRequest request = createGetRequest(String.format("https://www.routes.example/service/label/details/%s", labelId));

			final HttpResponse2 response = httpClient.execute(request);
			result.setCode(response.getCode());

			if (response.getCode() == HttpURLConnection.HTTP_OK) {
				final JSONObject json = new JSONObject(response.getBody());
				// The whole reply object is mapped, not a nested field as in the create and list
				// calls.
				final Tour label = converter.parseObject(json, Tour.class);

				result.setData(label);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	protected Result<Tour> doInBackground(Object... params) {
		return fetchLabel(params);
	}
}
