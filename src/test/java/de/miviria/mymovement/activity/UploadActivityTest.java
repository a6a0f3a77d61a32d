/*
 * Tests photo upload. pick returns a photo from the test resources as the chooser's result. The
 * screen reads the photo's capture time, looks for the account's route recorded at that time,
 * shows it on a map, and uploads the photo at the position the map page reports. A photo without a
 * capture time gets no route and cannot be uploaded.
 */
package de.miviria.mymovement.activity;

import static de.miviria.mymovement.TestSupport.details;
import static de.miviria.mymovement.TestSupport.idle;
import static de.miviria.mymovement.TestSupport.launch;
import static de.miviria.mymovement.TestSupport.map;
import static de.miviria.mymovement.TestSupport.signIn;
import static de.miviria.mymovement.TestSupport.unique;
import static de.miviria.mymovement.TestSupport.uploadRoute;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import de.miviria.movement.R;
import de.miviria.mymovement.AppTestRunner;
import de.miviria.mymovement.bridge.JsImageBridge;
import de.miviria.mymovement.model.Credentials;
import de.miviria.mymovement.model2.Route;

import java.io.File;
import java.time.Instant;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class UploadActivityTest {

    /** Picks a photo of the test resources in the system's chooser. */
    private UploadActivity pick(String photo) throws Exception {
        // Launches the screen, clicks choose, and answers the chooser that was started with
        // RESULT_OK and a file Uri of the resource.
        UploadActivity screen = launch(UploadActivity.class, null);
        screen.findViewById(R.id.buttonChoose).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        Uri picked = Uri.fromFile(new File(getClass().getResource("/" + photo).toURI()));
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        // idle runs the reading of the photo and the route lookup before the screen is returned.
        idle();
        return screen;
    }

    @Test
    public void photoIsMatchedToTheRouteRecordedThenAndUploadedWhereItIsPlaced() throws Exception {
        Credentials erin = signIn("erin");
        // photo.jpg was taken at 2026-03-01 12:00:00 (its Exif capture time, read as UTC).
        long start = Instant.parse("2026-03-01T11:50:00Z").toEpochMilli();
        // The route starts ten minutes before the photo's capture time and has 21 points. The test
        // relies on the capture time falling within this route.
        Route route = uploadRoute(erin, unique("Harbour"), start, 21);
        UploadActivity screen = pick("photo.jpg");

        // A match shows the route's name, reveals the upload button and loads the upload map page.
        assertEquals(route.getName(), ((TextView) screen.findViewById(R.id.routeTitleTextView)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.buttonUpload).getVisibility());
        assertEquals("https://www.routes.example/route/view-upload", map(screen).getLastLoadedUrl());
        JsImageBridge bridge = (JsImageBridge) map(screen).getJavascriptInterface("Android");
        // The bridge gives the photo's latitude as a string and the route's 21 points as a JSON
        // array.
        assertEquals("52.5", bridge.getImageLatitude());
        assertEquals(21, new JSONArray(bridge.getData()).length());
        // The page moves the photo by calling updateImagePosition with strings. The upload uses
        // these coordinates, not the photo's own.
        bridge.updateImagePosition("52.51", "13.41");

        screen.findViewById(R.id.buttonUpload).performClick();
        idle();
        assertEquals("Photo uploaded", ShadowToast.getTextOfLatestToast());
        // After the upload the upload layout turns invisible, and the server's first asset holds
        // the moved position.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.uploadLayout).getVisibility());
        JSONObject asset = details(erin, "route/details/" + route.getId()).getJSONArray("assets").getJSONObject(0);
        assertEquals(52.51, asset.getDouble("latitude"), 1e-9);
        assertEquals(13.41, asset.getDouble("longitude"), 1e-9);
    }

    @Test
    public void photoWithoutCaptureTimeCannotBeUploaded() throws Exception {
        signIn("erin");
        UploadActivity screen = pick("nodate.jpg");

        // Without a capture time the title shows the no-route message. The layout stays visible
        // and only the upload button is hidden.
        assertEquals("No route was recorded when this photo was taken",
                ((TextView) screen.findViewById(R.id.routeTitleTextView)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.uploadLayout).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.buttonUpload).getVisibility());
    }
}
