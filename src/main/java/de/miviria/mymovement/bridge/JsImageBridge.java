/*
 * Exposes a bitmap, a position and a route to JavaScript running in a WebView through its
 * @JavascriptInterface methods. Java code fills the fields through the setters before the page
 * calls in. The page then reads the route points and image markers as JSON arrays of per-item
 * arrays, the image as Base64 JPEG text and the position as plain text. The page can move the
 * position through updateImagePosition, which Java reads back with getLatitude and getLongitude,
 * and can pass an image URL to showImage.
 */
package de.miviria.mymovement.bridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import de.miviria.mymovement.AppUtils;
import de.miviria.mymovement.model2.Route;
import de.miviria.mymovement.model2.TrackPoint;
import de.miviria.mymovement.model2.Transport;
import de.miviria.mymovement.model2.TransportMode;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.json.JSONArray;

public class JsImageBridge {

    protected Bitmap image;

    protected Double latitude;

    protected Double longitude;

    protected Route route;

    /**
     * Used only by showImage, to open an image URL.
     */
    Context context = null;

    public JsImageBridge(Context context) {
        this.context = context;
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public String getData() {
        JSONArray tBase = new JSONArray();
        // Any exception while reading the route ends the loop, but the pairs added so far are
        // still returned, so with no route set the page receives "[]".
        try {
            // pushing location
            List<TrackPoint> points = this.route.getPoints();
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

    @SuppressWarnings("unused")
    @JavascriptInterface
    public String getImage() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 10 on the 0 to 100 scale gives a small, lossy JPEG; Base64.DEFAULT inserts line
        // breaks into the encoded text.
        this.image.compress(Bitmap.CompressFormat.JPEG, 10, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public String getImageLatitude() {
        // String.valueOf on a null Double yields the text "null", so the page sees that until a
        // latitude is set.
        return String.valueOf(this.latitude);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public String getImageLongitude() {
        return String.valueOf(this.longitude);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public String getImages() {
        JSONArray tBase = new JSONArray();
        try {
            // Each entry is [latitude, longitude, thumbnail URL, image URL]. Every transport must
            // be a TransportMode; otherwise the cast throws and only the entries before it are
            // returned.
            for (Transport transport : this.route.getImages()) {
                JSONArray tInner = new JSONArray();
                tInner.put(transport.getLatitude());
                tInner.put(transport.getLongitude());
                tInner.put(transport.getThumbUrl());
                tInner.put(((TransportMode) transport).getImageUrl());
                tBase.put(tInner);
            }
        } catch (Exception e) {
        }
        return tBase.toString();
    }

    public Double getLatitude() {
        return this.latitude;
    }

    public Double getLongitude() {
        return this.longitude;
    }

    /**
     * Setter for the bitmap
     */
    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setRoute(Route route) {
        this.route = route;
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void showImage(String url) {
        AppUtils.viewImageUrl(this.context, url);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public String updateImagePosition(String latitude, String longitude) {
        // If the longitude fails to parse, the exception propagates after the latitude has already
        // been replaced; the empty return value carries nothing.
        this.latitude = Double.valueOf(latitude);
        this.longitude = Double.valueOf(longitude);
        return "";
    }

}
