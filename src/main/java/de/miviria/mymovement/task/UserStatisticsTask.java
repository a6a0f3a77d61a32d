/*
 * Fetches statistics from the user statistics endpoint with a GET request that has no parameters,
 * and returns them as a Place when the answer is 200.
 */
package de.miviria.mymovement.task;

import de.miviria.mymovement.MyMovementApplication;
import de.miviria.mymovement.model2.Place;
import de.miviria.mymovement.http.HttpRequest;
import de.miviria.mymovement.http.HttpResponse2;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class UserStatisticsTask extends AuthenticatedTask<Place> {

    public UserStatisticsTask(MyMovementApplication app) {
        super(app);
    }

    protected Result<Place> fetchStatistics(Object... args) {
        Result<Place> result = new Result<Place>();
        try {
            HttpRequest request = createGetRequest("https://www.tracking-service.example/service/user/statistics");

            HttpResponse2 response = httpClient.execute(request);

            result.setCode(response.getCode());
            // parseObject chooses its parser from the body's "class" field, not from Place.class,
            // so the returned object is whatever that field selects. On other codes, or when the
            // JSON fails to parse, only the code is set and the data stays null.
            if (response.getCode() == HttpURLConnection.HTTP_OK) {
                JSONObject json = new JSONObject(response.getBody());
                Place statistics = converter.parseObject(json, Place.class);
                result.setData(statistics);
            }
        } catch(JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] args) {
        return fetchStatistics(args);
    }
}
