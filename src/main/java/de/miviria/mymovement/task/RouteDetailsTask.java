/*
 * Fetches one route by id with an authenticated GET and maps the full JSON reply to a Route. Any
 * completed request sets the status code; the Route is set only for 200.
 */
package de.miviria.mymovement.task;

import de.miviria.mymovement.MyMovementApplication;
import de.miviria.mymovement.http.HttpRequest;
import de.miviria.mymovement.http.HttpResponse2;
import de.miviria.mymovement.model2.Route;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class RouteDetailsTask extends AuthenticatedTask<Route> {

	protected String routeId;

	public RouteDetailsTask(MyMovementApplication application, String routeId) {
		super(application);
		this.routeId = routeId;
	}

	protected Result<Route> fetchRoute(Object... params) {
		final Result<Route> result = new Result<Route>();
		try {
			final HttpRequest request = createGetRequest(String.format("https://www.routes.example/service/route/details/%s", routeId));

			final HttpResponse2 response = httpClient.execute(request);
			result.setCode(response.getCode());

			if (response.getCode() == HttpURLConnection.HTTP_OK) {
				final JSONObject json = new JSONObject(response.getBody());
				// The whole reply object is the route, unlike the list call, which reads a nested
				// array.
				final Route route = converter.parseObject(json, Route.class);
				result.setData(route);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	protected Result<Route> doInBackground(Object... params) {
		return fetchRoute(params);
	}
}
