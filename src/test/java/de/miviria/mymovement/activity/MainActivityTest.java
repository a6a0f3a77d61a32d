/*
 * Tests the main recording screen with a bound location service. Logging is switched on and two
 * location fixes are fed in, then the map page and the save flow are checked against them. The
 * service is bound before recordTwoPoints builds the activity. The save test reads the service's
 * route before saving, so it can show afterwards that a new, empty, stopped route replaced it.
 */
package de.miviria.mymovement.activity;

import static de.miviria.mymovement.TestSupport.app;
import static de.miviria.mymovement.TestSupport.bindLocationService;
import static de.miviria.mymovement.TestSupport.clickMenu;
import static de.miviria.mymovement.TestSupport.idle;
import static de.miviria.mymovement.TestSupport.map;
import static de.miviria.mymovement.TestSupport.press;
import static de.miviria.mymovement.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;

import de.miviria.movement.R;
import de.miviria.mymovement.AppTestRunner;
import de.miviria.mymovement.TestSupport;
import de.miviria.mymovement.bridge.JsRouteBridge;
import de.miviria.mymovement.model2.Route;
import de.miviria.mymovement.service.LocationService;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class MainActivityTest {

    /**
     * Builds and resumes the main screen, switches logging on, then feeds two fixes that differ
     * only in latitude, by 0.0002 degrees. The longitude of 13.4 expected in the map data is not
     * among the arguments here, so it comes from LocationServiceTest.fix.
     */
    private MainActivity recordTwoPoints(LocationService service) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.button_logging).performClick();
        // idle runs the work queued by the click, so logging has started before the fixes are
        // delivered.
        idle();
        de.miviria.mymovement.service.LocationServiceTest.fix(52.5, 5f, 2f);
        de.miviria.mymovement.service.LocationServiceTest.fix(52.5002, 5f, 2f);
        return main;
    }

    @Test
    public void mapPageGetsTheCurrentRoutesPoints() throws Exception {
        signIn("alice");
        MainActivity main = recordTwoPoints(bindLocationService());

        // The map WebView exposes the route to its page under the name Android.
        JsRouteBridge bridge = (JsRouteBridge) map(main).getJavascriptInterface("Android");
        // getData returns the points as latitude, longitude pairs in the order they were recorded.
        assertEquals("[[52.5,13.4],[52.5002,13.4]]", bridge.getData());
        // The last URL loaded is the page's show call, made after the data became available.
        assertEquals("javascript:show()", map(main).getLastLoadedUrl());
    }

    @Test
    public void saveStoresTheRouteOnTheDeviceAndStartsANewOne() throws Exception {
        signIn("alice");
        LocationService service = bindLocationService();
        MainActivity main = recordTwoPoints(service);
        // Kept so it can be compared with the route the service holds after saving.
        Route recorded = service.getRoute();

        clickMenu(main, R.id.action_save);
        // The save dialog takes a name and transport choices, and the stored route shows that the
        // second transport button maps to bike.
        AlertDialog dialog = TestSupport.latestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText("Evening walk");
        ((ViewGroup) dialog.findViewById(R.id.transports)).getChildAt(1).performClick();
        press(DialogInterface.BUTTON_POSITIVE);

        // Saving writes to device storage, so the route and both of its points are found there.
        List<Route> saved = app().getStorage().getRoutes();
        assertEquals(1, saved.size());
        assertEquals("Evening walk", saved.get(0).getName());
        assertEquals(Arrays.asList("bike"), saved.get(0).getTransports());
        assertEquals(2, app().getStorage().getPoints(saved.get(0)).size());

        // After saving, the service holds a different route with a new id, no points and recording
        // stopped, so the next recording starts fresh.
        assertNotEquals(recorded, service.getRoute());
        assertNotEquals(recorded.getId(), service.getRoute().getId());
        assertTrue(service.getRoutePoints().isEmpty());
        assertFalse(service.isRecording());
    }
}
