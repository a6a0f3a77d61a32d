/*
 * Logs in with a username and password. Both are POSTed as form parameters, and on 200 the token
 * from the JSON body is paired with the given username into Credentials. The response code is
 * recorded for any completed request, and data only on success.
 */
package de.miviria.mymovement.task;

import de.miviria.mymovement.MyMovementApplication;
import de.miviria.mymovement.http.HttpRequest;
import de.miviria.mymovement.http.HttpRequester;
import de.miviria.mymovement.http.HttpResponse2;
import de.miviria.mymovement.model.Credentials;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LoginTask extends ErrorHandlingTask<Credentials> {

	private final String username;
	private final String password;

	public LoginTask(MyMovementApplication application, String username, String password) {
		super(application);
		this.username = username;
		this.password = password;
	}

	protected Result<Credentials> authenticate(final Object... params) {
		final HttpRequester httpClient = new HttpRequester();
		final Result<Credentials> data = new Result<Credentials>();
		try {
			final HttpRequest request = new HttpRequest();
			request.setUrl("https://www.routes.example/authenticate");
			request.setMethod("POST");
			// Caching is off, so a login reply is never reused from a stored response.
			request.setUseCaches(false);
			request.addParam("username", username);
			request.addParam("password", password);
			
			final HttpResponse2 response = httpClient.execute(request);
			
			data.setCode(response.getCode());
			
			if (response.getCode() == HttpURLConnection.HTTP_OK) {
			
				final JSONObject json = new JSONObject(response.getBody());
	
				// The username comes from the input, not the reply; only the token is read from
				// the body, and a missing token throws.
				data.setData(new Credentials(username, json.getString("token")));
			}
		} catch (final JSONException e) {
			e.printStackTrace();
		} catch (final UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return data;
	}

	@Override
	protected Result<Credentials> doInBackground(final Object... params) {
		return authenticate(params);
	}
}
