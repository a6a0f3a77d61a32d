/*
 * Lists the user's routes with an authenticated GET and maps each entry of the reply's list array
 * to a Route. The code is set for any completed request, and the list only on 200.
 */
package de.miviria.mymovement.task;

import de.miviria.mymovement.MyMovementApplication;
import de.miviria.mymovement.http.HttpRequest;
import de.miviria.mymovement.http.HttpResponse2;
import de.miviria.mymovement.model2.Route;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RouteListTask extends AuthenticatedTask<List<Route>> {

	public RouteListTask(MyMovementApplication application) {
		super(application);
	}

	protected Result<List<Route>> listRoutes(Object... params) {
		final Result<List<Route>> result = new Result<List<Route>>();
		try {
			final HttpRequest request = createGetRequest("https://www.routes.example/service/route/list");
			final HttpResponse2 response = httpClient.execute(request);
			result.setCode(response.getCode());

			if (response.getCode() == HttpURLConnection.HTTP_OK) {
				final JSONObject json = new JSONObject(response.getBody());
				// The body must contain an array under list; otherwise getJSONArray throws, and
				// the result keeps its code with no data.
				final JSONArray list = json.getJSONArray("list");

				final List<Route> routes = converter.parseList(list, Route.class);

				result.setData(routes);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	protected Result<List<Route>> doInBackground(Object... params) {
		return listRoutes(params);
	}
}
