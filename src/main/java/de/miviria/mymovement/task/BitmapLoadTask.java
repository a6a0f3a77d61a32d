/*
 * Downloads the thumbnail of the given transport mode on a background thread and decodes it into a
 * Bitmap. The Bitmap is returned inside a Result together with a status code.
 */
package de.miviria.mymovement.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import de.miviria.mymovement.http.HttpRequest;
import de.miviria.mymovement.http.HttpRequester;
import de.miviria.mymovement.model2.TransportMode;

import java.net.HttpURLConnection;

public abstract class BitmapLoadTask extends RequestTask<Bitmap> {

	private final TransportMode image;
	
	public BitmapLoadTask(TransportMode image) {
		this.image = image;
	}

	/**
	 * Any exception, from building the request through decoding, is reported as 404 with no data.
	 * The connection is disconnected in every case.
	 */
	protected Result<Bitmap> loadBitmap(Object... params) {
		final HttpRequester httpClient = new HttpRequester();
		HttpURLConnection connection = null;
		final Result<Bitmap> result = new Result<Bitmap>();
		try {
			final HttpRequest request = createGetRequest(image.getThumbUrl());
			// Redirects are followed, so a thumbnail address that points elsewhere still loads.
			request.setFollowRedirects(true);
			connection = httpClient.openConnection(request);
			connection.connect();
			// decodeStream returns null for data it cannot decode, so a 200 result can still carry
			// null data.
			final Bitmap bitmap = BitmapFactory.decodeStream(connection.getInputStream());
			
			result.setData(bitmap);
			result.setCode(HttpURLConnection.HTTP_OK);
		} catch (Exception e) {
			result.setCode(HttpURLConnection.HTTP_NOT_FOUND);
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		return result;
	}

	@Override
	protected Result<Bitmap> doInBackground(final Object... params) {
		return loadBitmap(params);
	}
}
