package de.miviria.mymovement;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.webkit.WebView;
import android.widget.AdapterView;

import de.miviria.movement.R;
import de.miviria.mymovement.http.HttpRequest;
import de.miviria.mymovement.http.HttpRequester;
import de.miviria.mymovement.model.Credentials;
import de.miviria.mymovement.service.LocationService;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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

    /** The map page's WebView of a screen. */
    public static ShadowWebView map(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.map_view));
    }

    public static boolean clickMenu(Activity activity, int id) {
        boolean handled = shadowOf(activity).clickMenuItem(id);
        idle();
        return handled;
    }
}
