package de.miviria.mymovement;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;

import de.miviria.movement.R;
import de.miviria.mymovement.database.NamedRecord;
import de.miviria.mymovement.http.HttpRequest;
import de.miviria.mymovement.http.HttpRequester;
import de.miviria.mymovement.http.HttpResponse2;
import de.miviria.mymovement.model.Credentials;
import de.miviria.mymovement.model2.Route;
import de.miviria.mymovement.model2.Tour;
import de.miviria.mymovement.model2.TrackPoint;
import de.miviria.mymovement.service.LocationService;
import de.miviria.mymovement.task.ImageUploadTask;
import de.miviria.mymovement.task.LabelCreateTask;
import de.miviria.mymovement.task.RouteCreateTask;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

/**
 * Shared steps of the tests: background tasks run at once on the calling thread and report on the
 * next idle(); the users are those of stubs/backend/users.txt.
 */
public class TestSupport {
    private static final AtomicInteger counter = new AtomicInteger();

    public static MyMovementApplication app() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return (MyMovementApplication) RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A name no other test uses, so tests sharing a backend user don't see each other's data. */
    public static String unique(String prefix) {
        return prefix + " " + System.nanoTime() % 1000000 + counter.incrementAndGet();
    }

    /** Signs in at the backend and stores the login where the screens read it. */
    public static Credentials signIn(String user) throws Exception {
        HttpRequest request = new HttpRequest();
        request.setUrl("https://www.routes.example/authenticate");
        request.setMethod("POST");
        request.addParam("username", user);
        request.addParam("password", user + "-secret");
        String token = new JSONObject(new HttpRequester().execute(request).getBody()).getString("token");
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("username", user).putString("token", token).commit();
        Credentials credentials = new Credentials(user, token);
        app().setSession(credentials);
        return credentials;
    }

    /** Robolectric starts no service on bind: create LocationService and hand its binder out. */
    public static LocationService bindLocationService() {
        LocationService service = Robolectric.setupService(LocationService.class);
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), LocationService.class), service.onBind(new Intent()));
        return service;
    }

    public static AlertDialog latestDialog() {
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a button of the latest dialog and lets the work it starts finish. */
    public static AlertDialog press(int button) {
        AlertDialog dialog = latestDialog();
        dialog.getButton(button).performClick();
        idle();
        return dialog;
    }

    /** A context menu item for the row at position, as the list hands it to the screen. */
    public static boolean contextItem(Activity activity, int id, final int position) {
        boolean handled = activity.onContextItemSelected(new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        });
        idle();
        return handled;
    }

    /** Starts a screen as the system would and lets what it posts run. */
    public static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** The options menu as the screen builds it when the menu is opened. */
    public static Menu optionsMenu(Activity activity) {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    /** The map page's WebView of a screen. */
    public static ShadowWebView map(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.map_view));
    }

    public static boolean clickMenu(Activity activity, int id) {
        boolean handled = shadowOf(activity).clickMenuItem(id);
        idle();
        return handled;
    }

    /** A point a minute from startMs on, heading north. */
    public static TrackPoint point(long startMs, int i) {
        TrackPoint point = new TrackPoint();
        point.setTime(startMs + i * 60000L);
        point.setLatitude(52.5 + i * 0.001);
        point.setLongitude(13.4);
        point.setAltitude(30 + i);
        point.setSpeed(1.5f);
        return point;
    }

    /** Uploads a route through the app's RouteCreateTask; the server's copy comes back. */
    public static Route uploadRoute(Credentials user, String name, long startMs, int points) throws Exception {
        Route route = new Route();
        route.setName(name);
        for (int i = 0; i < points; i++) {
            route.addPoint(point(startMs, i));
        }
        Route created = new RouteCreateTask(user, route).execute().get().route;
        idle();
        return created;
    }

    public static Tour createLabel(Credentials user, String name) throws Exception {
        Tour label = new LabelCreateTask(user, name).execute().get();
        idle();
        return label;
    }

    public static void uploadPhoto(Credentials user, Route route, double latitude, double longitude) throws Exception {
        Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        new ImageUploadTask(user, image, route, new LatLng(latitude, longitude)).execute().get();
        idle();
    }

    /** What the backend answers the user for a /service path: its code, and its JSON on 200. */
    public static HttpResponse2 call(Credentials user, String path) throws Exception {
        HttpRequest request = new HttpRequest();
        request.setUrl("https://www.routes.example/service/" + path);
        request.setCredentials(user);
        return new HttpRequester().execute(request);
    }

    public static JSONObject details(Credentials user, String path) throws Exception {
        return new JSONObject(call(user, path).getBody());
    }

    public static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** The row of the list that shows the record with this name, or -1. */
    public static int position(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (name.equals(((NamedRecord) adapter.getItem(i)).getName())) {
                return i;
            }
        }
        return -1;
    }
}
