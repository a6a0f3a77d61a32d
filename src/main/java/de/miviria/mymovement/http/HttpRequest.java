/*
 * Holds the settings for one HTTP call (URL, method, caching, redirect handling, optional
 * credentials, parameters and extra headers), which HttpRequester reads to build a connection.
 * Defaults are GET, caches on, redirects off, no credentials, and empty parameter and header
 * lists.
 */
package de.miviria.mymovement.http;

import de.miviria.mymovement.model.Credentials;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HttpRequest {
    String url = null;
    Credentials credentials = null;
    Boolean useCaches = true;
    String method = "GET";
    Boolean followRedirects = false;
    /**
     * Parameters keep their insertion order and may repeat a key. HttpRequester puts them in the
     * URL for GET and in the body for POST.
     */
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    /**
     * Each entry is sent as a request header.
     */
    List<NameValuePair> headers = new ArrayList<NameValuePair>();

    public String getUrl() {
        return url;
    }

    public void setCredentials(Credentials credentials) {
        this.credentials = credentials;
    }

    public void setUseCaches(Boolean useCaches) {
        this.useCaches = useCaches;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void addParam(String key, String value) {
        this.params.add(new BasicNameValuePair(key, value));
    }

    public Boolean hasCredentials() {
        return credentials != null;
    }

    public  void setFollowRedirects(Boolean followRedirects) {
        this.followRedirects = followRedirects;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public Credentials getCredentials() {
        return credentials;
    }

    public boolean hasMethod(String search) {
        return method == search;
    }

    public Boolean getUseCaches() {
        return useCaches;
    }

    public String getMethod() {
        return method;
    }

    /**
     * Returns the stored list itself, not a copy, so anything added through it becomes part of the
     * request.
     */
    public List<NameValuePair> getParams() {
        return params;
    }

    public boolean hasParams() {
        return params.size() > 0;
    }

    public boolean hasHeaders() {
        return headers.size() > 0;
    }

    public List<NameValuePair> getHeaders() {
        return headers;
    }

    public Boolean getFollowRedirects() {
        return followRedirects;
    }
}
