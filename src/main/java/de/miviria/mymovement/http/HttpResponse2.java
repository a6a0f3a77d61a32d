/*
 * Carries the status code and body text that HttpRequester.execute fills in; the body stays null
 * when reading fails.
 */
package de.miviria.mymovement.http;

public class HttpResponse2 {
    String body;
    Integer code;

    public String getBody() {
        return body;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Integer getCode() {
        return code;
    }
}
