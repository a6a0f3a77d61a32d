/*
 * Turns an HttpRequest into an HttpURLConnection and runs it, returning the status code and body
 * as an HttpResponse2. openConnection builds the URL, adding encoded parameters as a query string
 * for GET, and applies redirect, debug, method, cache, credential and header settings; for POST it
 * then writes the parameters as a form body. execute connects, picks the normal or error stream by
 * status and reads the body line by line. Failures inside execute become a 408 code instead of an
 * exception.
 */
package de.miviria.mymovement.http;

import de.miviria.mymovement.Constants;
import de.miviria.mymovement.model.Credentials;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import lombok.SneakyThrows;

import org.apache.http.NameValuePair;

public class HttpRequester {

    /**
     * Joins parameters as name=value pairs separated by "&", each part URL-encoded in UTF-8; for
     * example a=1 and b="x y" give "a=1&b=x+y". An empty list yields an empty string, and
     * SneakyThrows lets the checked encoding exception pass without a throws clause.
     */
    @SneakyThrows
    protected String encodeForm(List<NameValuePair> params) {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (NameValuePair entry : params) {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(entry.getName(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }

    public HttpURLConnection openConnection(HttpRequest request) throws IOException {
            StringBuilder query = new StringBuilder();
            query.append(request.getUrl());

            // Only GET puts parameters in the URL; POST parameters are written to the body further
            // down, and other methods send none.
            if (request.hasParams() && request.hasMethod("GET")) {
                query.append("?");
                query.append(encodeForm(request.getParams()));
            }

            URL url = new URL(query.toString());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setInstanceFollowRedirects(request.getFollowRedirects());

            if (Constants.DEBUG_HASH != null) {
                connection.setRequestProperty("FNCDEBUG", Constants.DEBUG_HASH);
            }

            // Method, caching and headers are all set before writeForm, because getOutputStream
            // connects and HttpURLConnection rejects these changes once connected.
            connection.setRequestMethod(request.getMethod());
            connection.setUseCaches(request.getUseCaches());

            if (request.hasCredentials()) {
                applyCredentials(connection, request.getCredentials());
            }

            // The entries of the request's header list are sent as request headers.
            if (request.hasHeaders()) {
                applyHeaders(connection, request.getHeaders());
            }

            // This step comes last, since writing the body connects the request and nothing can be
            // configured after it.
            if (request.hasParams() && request.hasMethod("POST")) {
                writeForm(connection, request.getParams());
            }

            return connection;
        }

    protected void applyCredentials(HttpURLConnection conn, Credentials credentials) {
        conn.setRequestProperty("X-Service-Username", credentials.getUsername());
        conn.setRequestProperty("X-Service-Token", credentials.getToken());
    }

    protected void applyHeaders(HttpURLConnection conn, List<NameValuePair> headers) {
        for(NameValuePair header : headers) {
            conn.setRequestProperty(header.getName(), header.getValue());
        }
    }

    /**
     * Any exception while opening, connecting or reading leaves the code at 408 and the body null;
     * only a failure while closing the stream escapes, as an IllegalStateException.
     */
    public HttpResponse2 execute(HttpRequest request) throws UnsupportedEncodingException {
        HttpResponse2 response = new HttpResponse2();
        InputStream responseStream = null;
        BufferedReader responseReader;
        StringBuilder responseBuilder;
        HttpURLConnection connection;
        String line;

        try {
            connection = openConnection(request);
            connection.connect();

            response.setCode(connection.getResponseCode());
            // Codes below 400 read the normal stream. Every other code reads the error stream, so
            // the error body is returned too.
            switch (connection.getResponseCode()) {

                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_NOT_MODIFIED:
                    responseStream = connection.getInputStream();
                    break;
                default:
                    responseStream = connection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST
                            ? connection.getInputStream() : connection.getErrorStream();
                    break;
            }

            // Lines are appended without their line breaks, so a body "a\nb" comes back as "ab".
            // The reader decodes with the platform default charset.
            responseReader = new BufferedReader(new InputStreamReader(responseStream));
            responseBuilder = new StringBuilder();

            while ((line = responseReader.readLine()) != null) {
                responseBuilder.append(line);
            }
            responseReader.close();
            response.setBody(responseBuilder.toString());
        } catch(Exception e){
            // Any failure is reported as a client timeout
            response.setCode(HttpURLConnection.HTTP_CLIENT_TIMEOUT);
            e.printStackTrace();
        } finally {
            try {
                if (responseStream != null) {
                    responseStream.close();
                }
            } catch (IOException ioex) {
                // A failed close becomes an unchecked exception, so it leaves execute even though
                // read errors are caught above.
                throw new IllegalStateException(ioex);
            }
        }

        return response;
    }

    protected void writeForm(HttpURLConnection conn, List<NameValuePair> params) throws IOException {
        String query = encodeForm(params);

        // The fixed length is the character count of the encoded string; it equals the UTF-8 byte
        // count because URL encoding leaves only ASCII characters.
        conn.setFixedLengthStreamingMode(query.length());
        conn.setDoOutput(true);

        OutputStream os = conn.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
        writer.write(query);
        writer.flush();
        writer.close();
        os.close();
    }
}
