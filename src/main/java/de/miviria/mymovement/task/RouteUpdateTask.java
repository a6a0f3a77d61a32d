/*
 * Sends one route to the service's route update endpoint as a JSON POST on a background thread,
 * showing an optional progress dialog before the work and dismissing it after. The outcome is a
 * Boolean that is true only when the server answers 200, and any exception or other status makes
 * it false. The dialog must be set before the task is executed for it to be shown.
 */
package de.miviria.mymovement.task;

import android.app.ProgressDialog;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;

import de.miviria.mymovement.AppUtils;
import de.miviria.mymovement.model2.Route;
import de.miviria.mymovement.http.JsonMapper;
import de.miviria.mymovement.model.Credentials;

import java.net.HttpURLConnection;

import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteUpdateTask extends AsyncTask {
    protected ProgressDialog progressDialog;
    protected Credentials credentials;
    protected Route route;

    public RouteUpdateTask(Credentials credentials, Route route) {
        this.credentials = credentials;
        this.route = route;
    }

    /**
     * The route and credentials come from the constructor. A new client is made for each call and
     * is closed in finally on every path.
     */
    protected Boolean postRoute(Object... args) {
        Boolean result = true;
        AndroidHttpClient httpClient = AndroidHttpClient.newInstance("Android");
        JsonMapper jsonMapper = new JsonMapper();

        try {
            // Passes true as the trimmed flag of the route's JSON conversion.
            JSONObject json = jsonMapper.toRouteJson(route, true);
            HttpPost request = AppUtils.createAuthPost("https://www.tracking-service.example/service/route/update", credentials);
            request.setEntity(new ByteArrayEntity(json.toString().getBytes("UTF-8")));
            StatusLine status = httpClient.execute(request).getStatusLine();
            if(status.getStatusCode() != HttpURLConnection.HTTP_OK) {
                result = false;
            }
        } catch (JSONException e) {
            result = false;
            e.printStackTrace();
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        } finally {
            httpClient.close();
        }

        return result;
    }

    public void setProgressDialog(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    /**
     * Runs on the UI thread after the work and dismisses the dialog whether or not the post
     * succeeded.
     */
    protected void handleResult(Boolean result) {
        super.onPostExecute(result);
        if (progressDialog != null) progressDialog.dismiss();
    }

    @Override
    protected Object doInBackground(Object[] args) {
        return postRoute(args);
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((Boolean)result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (progressDialog != null) progressDialog.show();
    }
}
