/*
 * Base for background tasks that fetch through HttpRequester and parse with JsonMapper, both held
 * statically and shared by all tasks. doInBackground must return a Result, because onPostExecute
 * casts to it and then passes its code and data to onResult on the UI thread.
 */
package de.miviria.mymovement.task;

import android.os.AsyncTask;

import de.miviria.mymovement.http.HttpRequest;
import de.miviria.mymovement.http.HttpRequester;
import de.miviria.mymovement.http.JsonMapper;

import java.net.HttpURLConnection;

public abstract class RequestTask<T> extends AsyncTask {
    static JsonMapper jsonMapper = new JsonMapper();
    static HttpRequester requester = new HttpRequester();

    public HttpRequest createGetRequest(String url) {
        return createRequest(url, "GET");
    }

    /**
     * Creates a request with only the URL and method set; every other field keeps HttpRequest's
     * defaults.
     */
    public HttpRequest createRequest(String url, String method) {
        HttpRequest request = new HttpRequest();
        request.setUrl(url);
        request.setMethod(method);
        return request;
    }

    protected abstract void onResult(int code, T data);

    protected void deliverResult(Result<T> result) {
        super.onPostExecute(result);
        onResult(result.getCode(), (T) result.getData());
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((Result) result);
    }

    /**
     * The data stays null unless a subclass sets it, for example when the status is not 200.
     */
    protected class Result<T> {
            protected int code;
            protected T data;

            // Defaults to HTTP OK until a response code is set
            public Result() {
                this.code = HttpURLConnection.HTTP_OK;
            }

            public int getCode() {
                return code;
            }

            public void setCode(int code) {
                this.code = code;
            }

            public void setData(T data) {
                this.data = data;
            }

            public T getData() {
                return data;
            }
        }
}
