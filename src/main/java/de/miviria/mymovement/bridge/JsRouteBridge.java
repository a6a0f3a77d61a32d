/*
 * Serves the points of the location service's current route to JavaScript in a WebView as a JSON
 * array of [latitude, longitude] pairs, fetched fresh through the activity on each call.
 */
package de.miviria.mymovement.bridge;

import android.webkit.JavascriptInterface;

import de.miviria.mymovement.activity.MainActivity;
import de.miviria.mymovement.model2.TrackPoint;

import java.util.List;

import org.json.JSONArray;

public class JsRouteBridge {

    private MainActivity activity = null;

    public JsRouteBridge(MainActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public String getData() {
        JSONArray tBase = new JSONArray();
        // An exception while fetching or reading the points is swallowed, so the page gets the
        // pairs added so far.
        try {
            // pushing location
            List<TrackPoint> points = this.activity.getLocationService().getRoutePoints();
            for (TrackPoint point : points) {
                JSONArray tInner = new JSONArray();
                tInner.put(point.getLatitude());
                tInner.put(point.getLongitude());
                tBase.put(tInner);
            }
        } catch (Exception e) {
        }
        return tBase.toString();
    }
}
