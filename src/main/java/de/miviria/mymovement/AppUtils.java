/*
 * Converts between the server's JSON and the app's route, label, image and track point objects,
 * and prepares HTTP requests and Android intents for them. Parsing starts at parseMovement or
 * parseLabel, which hand nested arrays to parseTags, parseTransports, parseLabels, parseImages,
 * parseLocations and parseMovements, so a label's routes and a route's labels go through the same
 * code. Serialising runs the other way, with movementToJson calling the per-list writers. Every
 * member is static and there are no fields, so calls share no state. The two request builders only
 * attach headers and leave sending to the caller.
 */
package de.miviria.mymovement;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import de.miviria.mymovement.model2.Entity;
import de.miviria.mymovement.model2.Place;
import de.miviria.mymovement.model2.Route;
import de.miviria.mymovement.model2.Tour;
import de.miviria.mymovement.model2.TrackPoint;
import de.miviria.mymovement.model2.Transport;
import de.miviria.mymovement.model2.TransportMode;
import de.miviria.mymovement.model.Credentials;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for image orientation, JSON conversion of routes, labels and points, HTTP request
 * setup and share intents.
 */
@SuppressWarnings("TryWithIdenticalCatches")
public class AppUtils {

    /**
     * Applies the transform named by an EXIF orientation value. For a normal or unrecognised
     * orientation the same bitmap comes back unchanged; otherwise a new bitmap is built and the
     * input is recycled, so afterwards the caller must use only the returned one.
     */
    public static Bitmap rotateBitmap(Bitmap bm, int orientation){
        Matrix matrix = new Matrix();


        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                return bm;

            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1,1);
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;

            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setRotate(180);
                // postScale applies the mirror after the rotation, so a 180 degree turn followed
                // by a horizontal mirror gives a vertical flip; the transpose and transverse cases
                // below combine a quarter turn with a mirror the same way.
                matrix.postScale(-1,1);
                break;

            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1,1);
                break;

            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;

            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1,1);
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;

            default:
                return bm;
        }

        // The output takes the transformed bounds, so for quarter turns its width and height are
        // swapped relative to the source.
        Bitmap bmRotated = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        // Recycling frees the source pixels, so any later drawing of bm by the caller fails.
        bm.recycle();
        return bmRotated;
    }

    /**
     * Builds a Route from a server object and always marks it uploaded. If id, name or urls is
     * missing, or any aggregation field is missing, the JSONException is logged and null is
     * returned. The assets key fills the route's images.
     */
    public static Route parseMovement(JSONObject data) {
        Route movement = new Route();
        try {

            movement.setId(data.getString("id"));
            movement.setName(data.getString("name"));
            JSONObject obj;
            movement.setUploaded(true);
            // These optional fields check both has() and isNull(), so an explicit JSON null leaves
            // the Route's default value in place.
            if (data.has("visibility") && !data.isNull("visibility")) {
                movement.setVisibility(data.getInt("visibility"));
            }
            if (data.has("viewable") && !data.isNull("viewable")) {
                movement.setVisible(data.getBoolean("viewable"));
            }
            if (data.has("editable") && !data.isNull("editable")) {
                movement.setEditable(data.getBoolean("editable"));
            }

            if (data.has("timestamp") && !data.isNull("timestamp")) {
                long ts = data.getLong("timestamp");

                // The timestamp is read as seconds while Date takes milliseconds, so 90 becomes
                // 90000 ms.
                Date date = new Date(ts * 1000);
                movement.setDate(date);
            }

            if (data.has("aggregations")) {
                obj = data.getJSONObject("aggregations");

                // Speeds, heights and distance arrive as strings and go through Float.valueOf; a
                // non-numeric string throws NumberFormatException, which is not a JSONException
                // and so is not caught below.
                movement.setAttribute("avgSpeed", Float.valueOf(obj.getString("avgSpeed")));
                movement.setAttribute("maxSpeed", Float.valueOf(obj.getString("maxSpeed")));
                movement.setAttribute("maxHeight", Float.valueOf(obj.getString("maxHeight")));
                movement.setAttribute("minHeight", Float.valueOf(obj.getString("minHeight")));
                movement.setAttribute("distance", Float.valueOf(obj.getString("distance")));
                // getInt also accepts numeric strings, so both "3600" and 3600 give 3600.
                movement.setAttribute("duration", obj.getInt("duration"));
                movement.setAttribute("points", obj.getInt("points"));
                movement.setAttribute("startTimestamp", obj.getInt("startTimestamp"));
            }

            if (data.has("tags") && !data.isNull("tags")) {
                movement.setTags(parseTags(data.getJSONArray("tags")));
            }

            if (data.has("transports") && !data.isNull("transports")) {
                movement.setTransports(parseTransports(data.getJSONArray("transports")));
            }

            // Unlike tags and transports, labels, assets and locations are checked only with
            // has(), so a JSON null under one of these keys makes getJSONArray throw and the whole
            // route comes back as null.
            if (data.has("labels")) {
                movement.setLabels(parseLabels(data.getJSONArray("labels")));
            }

            if (data.has("assets")) {
                movement.setImages(parseImages(data.getJSONArray("assets")));
            }

            // also fetch locations if set
            if (data.has("locations")) {
                // Each point may be a coordinate pair array or an object; see parseLocations.
                movement.setPoints(parseLocations(data.getJSONArray("locations")));
            }

            // Each key and value of the required urls object becomes a route property;
            // shareMovement later reads the "web" property from here.
            JSONObject urls = data.getJSONObject("urls");
            Iterator<String> keys = urls.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                movement.setProperty(key, urls.getString(key));
            }

            return movement;
        } catch (JSONException err) {
            // Only the message is logged, at verbose level; the caller learns of the failure only
            // through the null return.
            Log.v("UTILS", err.getMessage());
        }

        return null;

    }

    /**
     * Multiplies degrees by pi/180, so 180 gives pi.
     */
    public static Double toRadians(double value) {
        return value * (Math.PI/180.0f);
    }

    /**
     * Great-circle distance by the haversine formula on a sphere of radius 6371 km, returned in
     * metres. Two points one degree of latitude apart on the same meridian give about 111195 m.
     */
    public static Double distanceMeters(Location loc1, Location loc2) {
        // calculate distance
        Double dLat = toRadians(loc2.getLatitude() - loc1.getLatitude());
        Double dLon = toRadians(loc2.getLongitude() - loc1.getLongitude());

        Double a = Math.sin(dLat/2) * Math.sin(dLat/2);
        a += Math.sin(dLon / 2) * (Math.cos(toRadians(loc1.getLatitude())) * Math.cos(toRadians(loc2.getLatitude())) * Math.sin(dLon / 2));

        // c is the central angle between the points in radians.
        Double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));

        Double d = 6371 * c;
        // Converts kilometres to metres.
        d *= 1000;

        return d;
    }

    /**
     * Treats value as metres per second: multiplying by 3600 and dividing by 1000 gives km/h, and
     * since Math.round of a float returns an int the division truncates, so 4.2 gives 15120 / 1000
     * = 15, shown as "15 km/h".
     */
    public static String formatSpeed(float value) {
        return Math.round(3600 * value) / 1000 + " km/h";
    }

    /**
     * Only opens the connection object without connecting; the caller sets the method and body and
     * connects, and the headers set here go out with that request. A null creds throws
     * NullPointerException.
     */
    public static HttpURLConnection openAuthConnection(URL url, Credentials creds) throws IOException{
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        // auth header
        conn.setRequestProperty("X-Service-Username", creds.getUsername());
        conn.setRequestProperty("X-Service-Token", creds.getToken());

        // request headers
        conn.setRequestProperty("Accept", "application/json");
        conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        conn.setRequestProperty("Accept-Charset", "utf-8");
        conn.setRequestProperty ( "User-Agent", "Mozilla/5.0 ( compatible ) " );
        conn.setUseCaches(true);

        // debug header
        conn.setRequestProperty ( "FNCDEBUG", "1436127920" );

        return conn;
    }

    /**
     * Each element may be a two-number array with latitude first, or an object with latitude and
     * longitude keys. The array form is tried first; on JSONException the object form is read, and
     * a failure there propagates out of the method. Only coordinates are read, so other TrackPoint
     * fields keep their defaults.
     */
    public static List<TrackPoint> parseLocations(JSONArray items) throws JSONException {
        List<TrackPoint> points = new ArrayList<>();

        JSONArray ls;
        JSONObject obj;
        TrackPoint point;

        for (int i = 0; i < items.length(); i++) {


            point = new TrackPoint();

            try {

                ls = items.getJSONArray(i);
                point.setLatitude(ls.getDouble(0));
                point.setLongitude(ls.getDouble(1));
            }

            catch (JSONException err) {
                obj = items.getJSONObject(i);
                point.setLatitude(obj.getDouble("latitude"));
                point.setLongitude(obj.getDouble("longitude"));
            }

            points.add(point);
        }

        return points;
    }

    /**
     * setHeader replaces any header of the same name. The request has no body yet, so the caller
     * attaches the JSON entity.
     */
    public static HttpPost createPost(String url) {
        HttpPost req = new HttpPost(url);
        req.setHeader("Accept", "application/json");
        req.setHeader("Content-Type", "application/json;charset=UTF-8");
        req.setHeader("Accept-Charset", "utf-8");
        req.setHeader("FNCDEBUG", "1436127920");

        return req;
    }

    /**
     * addHeader appends, so the auth headers sit alongside those set by createPost.
     */
    public static HttpPost createAuthPost(String url, Credentials creds) {
        HttpPost req = createPost(url);

        req.addHeader(new BasicHeader("X-Service-Username", creds.getUsername()));
        req.addHeader(new BasicHeader("X-Service-Token", creds.getToken()));

        return req;
    }

    /**
     * Writes a positional array of eight values: time, time offset, time zone id, speed, latitude,
     * longitude, altitude, accuracy. Readers depend on this order, which differs from the
     * two-element array that parseLocations reads with latitude at index 0.
     */
    public static JSONArray locationToJson(TrackPoint point) throws JSONException {
        JSONArray res = new JSONArray();

        res.put(point.getTime());
        res.put(point.getTimeOffset());
        res.put(point.getTimeZoneId());
        res.put(point.getSpeed());
        res.put(point.getLatitude());
        res.put(point.getLongitude());
        res.put(point.getAltitude());
        res.put(point.getAccuracy());

        return res;
    }

    /**
     * An empty list gives an empty array; a null list throws NullPointerException in the loop.
     */
    public static JSONArray stringsToJson(List<String> tags) {
        JSONArray res = new JSONArray();
        for (String tag: tags) {
            res.put(tag);
        }

        return res;
    }

    /**
     * Writes only id, name and visibility; routes, images, url and attributes are not sent.
     */
    public static JSONObject labelToJson(Tour entry) throws JSONException {
        JSONObject res = new JSONObject();

        res.put("id", entry.getId());
        res.put("name", entry.getName());

        res.put("visibility", entry.getVisibility());

        return res;
    }

    /**
     * Builds the upload body for a route; attributes, images, date and url properties are not
     * written. new String throws NullPointerException for a null name, and the tag, transport and
     * label lists must be non-null.
     */
    public static JSONObject movementToJson(Route movement, boolean omitLocations) throws JSONException {

        JSONObject movementObj = new JSONObject();

        movementObj.put("id", movement.getId());

        movementObj.put("name", new String(movement.getName()));

        movementObj.put("visibility", movement.getVisibility());

        movementObj.put("tags", AppUtils.stringsToJson(movement.getTags()));

        movementObj.put("transports", AppUtils.transportsToJson(movement.getTransports()));

        movementObj.put("labels", AppUtils.labelsToJson(movement.getLabels()));

        // only add locations if there are any to add
        if (!omitLocations) {
            // With omitLocations set, or with an empty point list, the locations key is left out
            // entirely rather than written as an empty array.
            if (movement.getPoints().size() > 0) {
                movementObj.put("locations", AppUtils.locationsToJson(movement.getPoints()));
            }
        }

        return movementObj;
    }

    /**
     * Opens the full image URL in an app that handles image/jpeg views; if none is installed,
     * startActivity throws ActivityNotFoundException.
     */
    public static void viewImage(Context ctx, TransportMode image) {
        Uri img = Uri.parse(image.getImageUrl());

        Intent share = new Intent();
        share.setAction(Intent.ACTION_VIEW);
        share.setDataAndType(img, "image/jpeg");
        ctx.startActivity(share);
    }

    /**
     * Sends the label's url as plain text without a chooser, unlike shareMovement.
     */
    public static void shareLabel(Context ctx, Tour entry) {
        Intent send = new Intent();
        send.setAction(Intent.ACTION_SEND);
        send.putExtra(Intent.EXTRA_TEXT, entry.getUrl());
        send.setType("text/plain");
        ctx.startActivity(send);
    }

    public static void shareMovement(Context ctx, Route entry) {
        Intent send = new Intent();
        send.setAction(Intent.ACTION_SEND);
        send.putExtra(Intent.EXTRA_TEXT, entry.getProperty("web"));
        send.setType("text/plain");
        // The chooser, titled "MyMovement", lets the user pick the target app each time.
        ctx.startActivity(Intent.createChooser(send, "MyMovement"));
    }

    /**
     * Same as viewImage, but for a bare URL string.
     */
    public static void viewImageUrl(Context ctx, String url) {
        Uri img = Uri.parse(url);

        Intent share = new Intent();
        share.setAction(Intent.ACTION_VIEW);
        share.setDataAndType(img, "image/jpeg");
        ctx.startActivity(share);
    }

    public static boolean canEdit(String key, Entity data) {
        // Only the edit key can grant access, and only when the entity is editable.
        return ("edit".equals(key) ? data.isEditable() : false);
    }

    /**
     * A missing id or name throws here instead of returning null, and minHeight is not read.
     */
    public static Place parseSummary(JSONObject target) throws JSONException {
        Place result = new Place();
        result.setId(target.getString("id"));
        result.setName(target.getString("name"));

        // Without an aggregations key the Place holds only id and name.
        if (target.has("aggregations")) {
            JSONObject obj = target.getJSONObject("aggregations");
            result.setAttribute("avgSpeed", Float.valueOf(obj.getString("avgSpeed")));
            result.setAttribute("maxSpeed", Float.valueOf(obj.getString("maxSpeed")));
            result.setAttribute("maxHeight", Float.valueOf(obj.getString("maxHeight")));
            result.setAttribute("distance", Float.valueOf(obj.getString("distance")));
            result.setAttribute("duration", obj.getInt("duration"));
        }

        return result;
    }

    /**
     * Each element must be an object; any error in parseLabel propagates and stops the whole list.
     */
    public static List<Tour> parseLabels(JSONArray items) throws JSONException {
        List<Tour> entries = new ArrayList<>();

        for (int i = 0; i < items.length(); ++i) {

            entries.add(parseLabel(items.getJSONObject(i)));
        }

        return entries;
    }

    /**
     * Writes the transports under their key, mirroring parseTransports.
     */
    public static JSONArray transportsToJson(List<String> transports) {
        JSONArray res = new JSONArray();

        for (String transport: transports) {
            res.put(transport);
        }

        return res;
    }

    /**
     * Nested routes go through parseMovement, so a route that fails is added as null instead of
     * failing the label.
     */
    public static Tour parseLabel(JSONObject item) throws JSONException {
        Tour entry = new Tour();

        entry.setId(item.getString("id"));
        entry.setName(item.getString("name"));
        // url is required here along with id and name, and shareLabel later sends it.
        entry.setUrl(item.getString("url"));

        if (item.has("routes")) {
            entry.setRoutes(parseMovements(item.getJSONArray("routes")));
        }

        if (item.has("visibility") && !item.isNull("visibility")) {
            entry.setVisibility(item.getInt("visibility"));
        }

        if (item.has("editable") && !item.isNull("editable")) {
            entry.setEditable(item.getBoolean("editable"));
        }

        if (item.has("assets")) {
            entry.setImages(parseImages(item.getJSONArray("assets")));
        }

        JSONObject obj;
        if (item.has("aggregations")) {
            obj = item.getJSONObject("aggregations");

            entry.setAttribute("avgSpeed", Float.valueOf(obj.getString("avgSpeed")));
            entry.setAttribute("maxSpeed", Float.valueOf(obj.getString("maxSpeed")));
            entry.setAttribute("maxHeight", Float.valueOf(obj.getString("maxHeight")));
            entry.setAttribute("minHeight", Float.valueOf(obj.getString("minHeight")));
            entry.setAttribute("distance", Float.valueOf(obj.getString("distance")));
            entry.setAttribute("duration", obj.getInt("duration"));
        }

        return entry;
    }

    /**
     * The result has one entry per array element, in order, with null wherever parseMovement
     * failed, so code reading this list must allow null entries.
     */
    public static List<Route> parseMovements(JSONArray items) throws JSONException {
        List<Route> movements = new ArrayList<>();
        for (int i = 0; i < items.length(); ++i) {
            movements.add(parseMovement(items.getJSONObject(i)));
        }

        return movements;
    }

    /**
     * One object per label, in list order, built by labelToJson.
     */
    public static JSONArray labelsToJson(List<Tour> entries) throws JSONException {
        JSONArray res = new JSONArray();
        for (Tour entry: entries) {
            res.put(labelToJson(entry));
        }

        return res;
    }

    /**
     * Latitude and longitude are required.
     */
    public static TransportMode parseImage(JSONObject item) throws JSONException {
        TransportMode  transport = new TransportMode();

        transport.setId(item.getString("id"));
        transport.setLatitude(item.getDouble("latitude"));
        transport.setLongitude(item.getDouble("longitude"));

        // The thumb and image URLs are required as well; a missing key throws JSONException.
        transport.setThumbUrl(item.getString("thumb"));
        transport.setImageUrl(item.getString("image"));

        return transport;
    }

    public static List<Transport> parseImages(JSONArray items) throws JSONException {
        List<Transport> transports = new ArrayList<>();

        for (int i = 0; i < items.length(); ++i) {
            // Each TransportMode is stored in a List of Transport, which holds because
            // TransportMode is a Transport.
            transports.add(parseImage(items.getJSONObject(i)));
        }

        return transports;
    }

    public static JSONArray locationsToJson(List<TrackPoint> points) throws JSONException {
        JSONArray res = new JSONArray();
        for (TrackPoint point: points) {
            res.put(AppUtils.locationToJson(point));
        }

        return res;
    }

    /**
     * getString also converts non-string elements, so 5 becomes "5".
     */
    public static List<String> parseTags(JSONArray items) throws JSONException {
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < items.length(); ++i) {
            tags.add(items.getString(i));
        }

        return tags;
    }

    /**
     * Works like parseTags. These strings become the route's transports.
     */
    public static List<String> parseTransports(JSONArray items) throws JSONException {
        List<String> transports = new ArrayList<>();
        for (int i = 0; i < items.length(); ++i) {
            transports.add(items.getString(i));
        }

        return transports;
    }
}
