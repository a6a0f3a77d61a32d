/*
 * Uploads a photo for a route as a multipart POST. The route id and the capture coordinates go as
 * text fields, and the bitmap goes as a JPEG file part. Unlike the Result-based tasks, it takes
 * credentials directly and reports only true or false.
 */
package de.miviria.mymovement.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import de.miviria.mymovement.http.MultipartUploader;
import de.miviria.mymovement.model.Credentials;
import de.miviria.mymovement.model2.Route;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;

public class ImageUploadTask extends AsyncTask<Object, Void, Boolean> {

	protected Credentials user;
	protected Bitmap bitmap;
	protected Route route;
	protected LatLng location;

	public ImageUploadTask(Credentials user, Bitmap bitmap, Route route, LatLng location) {
		super();

		this.user = user;
		this.bitmap = bitmap;
		this.route = route;
		this.location = location;
	}

	protected Boolean uploadImage(Object... params) {
		boolean result = false;
		try {
			final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			// Quality 100 keeps full JPEG quality, and the whole encoded image is held in memory
			// before sending.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

			MultipartUploader multipartClient = new MultipartUploader(new URL("https://www.routes.example/service/image/create"), user);
			multipartClient.open();
			multipartClient.writeField("id", route.getId());
			multipartClient.writeField("longitude", String.valueOf(location.longitude));
			multipartClient.writeField("latitude", String.valueOf(location.latitude));
			multipartClient.writeFile("file", "file.jpg", outputStream.toByteArray());
			multipartClient.finish();

			multipartClient.readResponse();

			// true is set only after finish and readResponse return without throwing; the response
			// status is not checked here.
			result = true;
		} catch (final IOException e) {
			Log.v("APPDUMP", e.getMessage());
		} catch (final OutOfMemoryError e) {
			Log.v("APPDUMP", e.getMessage());
		} catch (final Exception e) {
			Log.v("APPDUMP", e.getMessage());
		}

		return result;
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		return uploadImage(params);
	}
}
