/*
 * Asks the service for the route that matches a given date and hands back a Route when the answer
 * is 200. The date is sent as a millisecond timestamp parameter on a GET request.
 */
package de.miviria.mymovement.task;

import de.miviria.mymovement.MyMovementApplication;
import de.miviria.mymovement.model2.Route;
import de.miviria.mymovement.http.HttpRequest;
import de.miviria.mymovement.http.HttpResponse2;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RouteMatchTask extends AuthenticatedTask<Route> {

    protected Date date;

    public RouteMatchTask(MyMovementApplication app, Date date) {
        super(app);
        this.date = date;
    }

    protected Result<Route> fetchRouteMatch(Object... args) {
        Result<Route> result = new Result<Route>();
        try {
            HttpRequest request = createGetRequest("https://www.tracking-service.example/service/route/match");
            // For example, a date 1000 ms after the epoch is sent as timestamp=1000.
            request.addParam("timestamp", String.valueOf(date.getTime()));

            HttpResponse2 response = httpClient.execute(request);

            result.setCode(response.getCode());
            // On any other code the data stays null. Invalid JSON is caught below, leaving the
            // code set and the data null, and parseObject also yields null when the body's "class"
            // field names none of its known types.
            if (response.getCode() == HttpURLConnection.HTTP_OK) {
                JSONObject json = new JSONObject(response.getBody());

                Route match = converter.parseObject(json, Route.class);
                result.setData(match);
            }
        } catch(JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] args) {
        return fetchRouteMatch(args);
    }

}
