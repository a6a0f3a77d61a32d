/*
 * Exchanges a third-party access token for this service's credentials. The token is POSTed as a
 * form parameter, and on 200 the JSON body's email and token become a Credentials object. The
 * Result carries the response code whenever the request completes, and data only on success.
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

public abstract class FacebookLoginTask extends ErrorHandlingTask<Credentials> {

	private final String token;

	public FacebookLoginTask(MyMovementApplication application, String token) {
		super(application);
		this.token = token;
	}

	protected Result<Credentials> authenticate(final Object... params) {
		final HttpRequester httpClient = new HttpRequester();
		final Result<Credentials> result = new Result<Credentials>();
		try {
			final HttpRequest request = new HttpRequest();
			request.setUrl("https://www.routes.example/authenticate_facebook");
			request.setMethod("POST");
			// Caching is off, so the login reply is not served from a stored response.
			request.setUseCaches(false);
			request.addParam("token", token);

			final HttpResponse2 response = httpClient.execute(request);

			result.setCode(response.getCode());

			if (response.getCode() == HttpURLConnection.HTTP_OK) {

				final JSONObject json = new JSONObject(response.getBody());

				// If the body lacks email or token, getString throws. The code already set stays,
				// but data remains null.
				result.setData(new Credentials(json.getString("email"), json.getString("token")));
			}
		} catch (final JSONException e) {
			e.printStackTrace();
		} catch (final UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	protected Result<Credentials> doInBackground(final Object... params) {
		return authenticate(params);
	}
}
