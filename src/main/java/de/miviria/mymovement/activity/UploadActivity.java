/*
 * Lets the user pick a JPEG, finds the route recorded when it was taken, shows that route with the
 * image in a WebView, and uploads the image with a position. The choose button opens a picker, and
 * its result reaches processImage. processImage reads the EXIF capture date and orientation,
 * rotates the bitmap and passes the date to RouteMatchTask. A match goes to showRoute, which hands
 * the route, the image and a starting position to the JsImageBridge and loads the page. The upload
 * button then sends the image and route fields, with the bridge's current position, through
 * ImageUploadTask.
 */
package de.miviria.mymovement.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.drew.metadata.exif.ExifSubIFDDirectory;
import com.google.android.gms.maps.model.LatLng;

import de.miviria.movement.R;
import de.miviria.mymovement.AppUtils;
import de.miviria.mymovement.Constants;
import de.miviria.mymovement.MyMovementApplication;
import de.miviria.mymovement.bridge.JsImageBridge;
import de.miviria.mymovement.model2.Route;
import de.miviria.mymovement.task.ImageUploadTask;
import de.miviria.mymovement.task.RouteMatchTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UploadActivity extends Activity {
    protected WebView mapView;
    protected JsImageBridge bridge;
    protected ViewGroup uploadLayout = null;
    protected Button chooseButton = null;
    protected Button uploadButton = null;
    protected TextView titleView = null;
    /**
     * Set by processImage before the route lookup starts, and read by the upload button together
     * with route.
     */
    protected Bitmap image = null;
    /**
     * Set only by showRoute, after a successful match.
     */
    protected Route route = null;

    /**
     * Every outcome makes uploadLayout visible, but only a matched route also makes the upload
     * button visible.
     */
    private void processImage(Uri uri) {

        try {
            InputStream stream = getContentResolver().openInputStream(uri);
            Metadata metadata;
            try {
                metadata = ImageMetadataReader.readMetadata(stream);
            } finally {
                // The stream is closed even when reading fails; the bitmap is later decoded from
                // the uri a second time.
                stream.close();
            }

            // obtain the Exif directory
            Directory directory = metadata.getFirstDirectoryOfType(ExifSubIFDDirectory.class);
            // An image without this directory leaves directory null, so this call throws and ends
            // in the catch below.
            Date dateTaken = directory.getDate(ExifSubIFDDirectory.TAG_DATETIME_ORIGINAL);

            if (dateTaken == null) {
                titleView.setText(getString(R.string.text_image_lookup_failed));
                uploadButton.setVisibility(View.INVISIBLE);
                uploadLayout.setVisibility(View.VISIBLE);
            } else {
                // Stays 0 when getInt throws MetadataException for a missing tag, so rotateBitmap
                // then gets 0.
                int imageOrientation = 0;

                Directory exifIFD0Directory = metadata.getFirstDirectoryOfType(ExifIFD0Directory.class);
                try {
                    imageOrientation = exifIFD0Directory.getInt(ExifIFD0Directory.TAG_ORIENTATION);
                } catch(MetadataException e) { }

                // image is set before the match starts, so showRoute can hand it to the bridge
                // when a route arrives.
                this.image = AppUtils.rotateBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), uri),imageOrientation);

                new RouteMatchTask((MyMovementApplication) getApplication(), dateTaken) {
                    @Override
                    public void onResult(int responseCode, Route route) {
                        super.onResult(responseCode, route);
                        // Any code other than 200 counts as no match and shows the same text as an
                        // image without a date.
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            titleView.setText(route.getName());
                            showRoute(route);
                            uploadButton.setVisibility(View.VISIBLE);
                            uploadLayout.setVisibility(View.VISIBLE);
                        } else {
                            titleView.setText(getString(R.string.text_image_lookup_failed));
                            uploadButton.setVisibility(View.INVISIBLE);
                            uploadLayout.setVisibility(View.VISIBLE);

                        }
                    }
                }.execute();
            }
        } catch (Exception e) {
            // Any failure while reading the uri or its metadata shows the failure text.
            e.printStackTrace();
            titleView.setText(getString(R.string.text_image_lookup_failed));
            uploadButton.setVisibility(View.INVISIBLE);
            uploadLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The chooser result comes back to onActivityResult under request code 998.
     */
    public void chooseImage() {
        Intent intent = new Intent();
        intent.setType("image/jpeg");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_image_file)), 998);
    }

    protected void showRoute(Route route) {

        // Stored so the upload button sends the route being shown.
        this.route = route;
        setTitle(route.getName());

        // Where to center the map.
        bridge.setRoute(route);
        bridge.setImage(this.image);
        // The map starts at the route's first point, so the route needs at least one point. The
        // upload later sends whatever position the bridge holds at click time.
        bridge.setLatitude(route.getPoints().get(0).getLatitude());
        bridge.setLongitude(route.getPoints().get(0).getLongitude());

        // Load the complete webbrowser at the correct location.
        mapView.loadUrl("https://www.routes.example/route/view-upload", this.debugHeaders());
    }

    public Map<String, String> debugHeaders() {
        Map<String, String> headers = new HashMap<String, String>();

        // With no debug hash the map stays empty, and loadUrl adds no extra headers.
        if (Constants.DEBUG_HASH != null) {
            headers.put("FNCDEBUG", Constants.DEBUG_HASH);
        }

        return headers;
    }

    @Override
    protected void  onActivityResult  (int requestCode, int resultCode, Intent intent) {
        // Only 998 is handled: a successful pick goes to processImage without calling super, a
        // cancelled pick falls through to super, and any other request code is ignored.
        switch (requestCode) {
            case 998:
                if (resultCode == RESULT_OK) {
                    processImage(intent.getData());
                    return;
                }
                super.onActivityResult(requestCode, resultCode, intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);

        /* Setup the webview. */
        mapView = (WebView) findViewById(R.id.map_view);
        // The assignment inside the call both stores the bridge and exposes it to page JavaScript
        // as "Android". The bridge has to exist before showRoute fills it.
        mapView.addJavascriptInterface(bridge = new JsImageBridge(this), "Android");

        /* Enable webview debugging in debuggable builds where the platform supports it. */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        WebSettings settings = mapView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Cached resources are used even when they have expired; the network is used only when
        // nothing is cached.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        titleView = (TextView) findViewById(R.id.routeTitleTextView);
        uploadLayout = (ViewGroup) findViewById(R.id.uploadLayout);

        chooseButton = (Button) findViewById(R.id.buttonChoose);
        chooseButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                chooseImage();
            }
        });


        uploadButton = (Button) findViewById(R.id.buttonUpload);
        uploadButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // The spinner stays until onPostExecute dismisses it, whatever the result.
                final ProgressDialog progress = new ProgressDialog(UploadActivity.this);
                progress.setTitle(getString(R.string.upload_image));
                progress.setMessage(getString(R.string.upload_image_in_pogress));
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.show();

                // Read at click time, so it carries the bridge's current values rather than
                // necessarily the route's first point.
                LatLng position = new LatLng(bridge.getLatitude(),bridge.getLongitude());

                // The session comes from the application; image and route are the fields left by
                // the last successful match.
                new ImageUploadTask(((MyMovementApplication) getApplication()).getSession(), image, route, position) {

                    @Override
                    protected void onPostExecute(Boolean success) {
                        super.onPostExecute(success);
                        progress.dismiss();
                        if(true == success) {
                            Toast.makeText(getApplicationContext(), getString(R.string.image_upload_successful), Toast.LENGTH_LONG).show();
                            // On failure the layout stays visible, so the upload can be tried
                            // again.
                            uploadLayout.setVisibility(View.INVISIBLE);
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.image_upload_failed), Toast.LENGTH_LONG).show();
                        }

                    }

                }.execute();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_image, menu);
        // Returning true shows the inflated menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No item is handled here; every selection goes to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
