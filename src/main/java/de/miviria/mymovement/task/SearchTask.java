/*
 * Searches the service by keyword and returns the groups found in the response's "list" array,
 * with the status code alongside. On any status other than 200, or when the body fails to parse,
 * the data stays null.
 */
package de.miviria.mymovement.task;

import de.miviria.mymovement.MyMovementApplication;
import de.miviria.mymovement.model2.NamedGroup;
import de.miviria.mymovement.http.HttpRequest;
import de.miviria.mymovement.http.HttpResponse2;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchTask extends AuthenticatedTask<List<NamedGroup>> {

    protected String keyword;

    public SearchTask(MyMovementApplication app, String keyword) {
        super(app);
        this.keyword = keyword;
    }

    protected Result<List<NamedGroup>> fetchSearch(Object... args) {
        Result<List<NamedGroup>> result = new Result<List<NamedGroup>>();
        HttpRequest request;
        HttpResponse2 response;
        JSONObject root;
        JSONArray list;
        try {
            request = createGetRequest("https://www.tracking-service.example/service/search");
            request.setMethod("GET");
            // The keyword is sent as a parameter of the GET request.
            request.addParam("keyword", keyword);

            response = httpClient.execute(request);

            result.setCode(response.getCode());
            // Each array item that is a JSON object is parsed according to its own "class" field;
            // for example, a result_container item becomes a NamedGroup holding its type and its
            // list of records, while other items are added as they are.
            if (response.getCode() == HttpURLConnection.HTTP_OK) {
                root = new JSONObject(response.getBody());
                list = root.getJSONArray("list");
                result.setData(converter.parseList(list, NamedGroup.class));
            }
        } catch(JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] args) {
        return fetchSearch(args);
    }

}
