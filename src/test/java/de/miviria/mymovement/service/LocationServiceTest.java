/*
 * Drives LocationService under Robolectric, with fix() pushing a simulated GPS location through
 * the shadow LocationManager. The tests check three things: the recording button and the
 * foreground notification, the filter that drops implausible locations, and how often the route
 * reaches MovementDatabase. Each call to fix() first advances the main looper 3 s, more than the
 * request interval, so every call is delivered. storedPoints reads through a fresh
 * MovementDatabase, so it sees only what the service has written, not its in-memory route.
 */
package de.miviria.mymovement.service;

import static de.miviria.mymovement.TestSupport.app;
import static de.miviria.mymovement.TestSupport.bindLocationService;
import static de.miviria.mymovement.TestSupport.idle;
import static de.miviria.mymovement.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Button;

import de.miviria.movement.R;
import de.miviria.mymovement.AppTestRunner;
import de.miviria.mymovement.activity.MainActivity;
import de.miviria.mymovement.database.MovementDatabase;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class LocationServiceTest {

    /** A GPS fix; a latitude step of 0.0001 is about 11 m. */
    public static void fix(double latitude, float accuracy, float speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(13.4);
        location.setAccuracy(accuracy);
        location.setSpeed(speed);
        // LocationManager hands on at most one fix per requested interval (2 s).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Times are read only after the idle, so each location carries the clock as advanced by
        // it.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        // This runs the looper so the service's listener has the location before the caller
        // asserts.
        idle();
    }

    static int storedPoints() {
        return new MovementDatabase(app()).getCurrentRoute().getPoints().size();
    }

    @Test
    public void recordAndPauseFromTheScreenAndTheNotification() throws Exception {
        signIn("alice");
        LocationService service = bindLocationService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Button button = (Button) main.findViewById(R.id.button_logging);

        // Clicking starts recording via the bound service. The label then flips to Pause, and the
        // foreground notification offers Pause as its first action.
        button.performClick();
        idle();
        assertTrue(service.isRecording());
        assertEquals("Pause", button.getText().toString());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Recording your route", shadowOf(notification).getContentText().toString());
        assertEquals("Pause", notification.actions[0].title.toString());

        fix(52.5, 5f, 2f);
        assertEquals(1, service.getRoutePoints().size());

        // This replays the notification's Pause intent the way the service would receive it.
        // Pausing is expected to save the route, so the one point reaches storage although far
        // fewer than 30 were recorded.
        service.onStartCommand(shadowOf(notification.actions[0].actionIntent).getSavedIntent(), 0, 2);
        idle();
        assertFalse(service.isRecording());
        assertEquals("Record", button.getText().toString());
        notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Recording is paused", shadowOf(notification).getContentText().toString());
        assertEquals(1, storedPoints());

        // After pausing, the first action of the new notification resumes, and firing it starts
        // recording again.
        service.onStartCommand(shadowOf(notification.actions[0].actionIntent).getSavedIntent(), 0, 3);
        idle();
        assertTrue(service.isRecording());

        // This calls the service's listener field directly to report GPS as switched off. The
        // notification text is expected to follow at once, without idling.
        service.locationListener.onProviderDisabled(LocationManager.GPS_PROVIDER);
        notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Location services are off", shadowOf(notification).getContentText().toString());
    }

    @Test
    public void fixFilterKeepsOnlyPlausibleFixes() {
        // The service is created directly, with no binding or sign-in, and gets a Handler on the
        // main looper before startRecording.
        LocationService service = Robolectric.setupService(LocationService.class);
        service.setHandler(new android.os.Handler());
        service.startRecording();

        fix(52.5, 5f, 0f);        // first fix: no distance test
        fix(52.50002, 5f, 0f);    // 2 m without speed: standing still
        fix(52.501, 5f, 0f);      // 111 m without speed: a jump
        fix(52.5002, 5f, 0f);     // 22 m without speed
        fix(52.6, 20f, 10f);      // 20 m accuracy while slow
        fix(52.6, 20f, 60f);      // 20 m accuracy while fast
        fix(52.7, 40f, 60f);      // over 35 m accuracy at any speed

        // Of seven fixes the test expects three kept: the first, the 22 m step, and the fix with
        // 20 m accuracy at speed 60. So 2 m and 111 m steps without speed are dropped, 20 m
        // accuracy passes only at the higher speed, and 40 m never passes.
        assertEquals(3, service.getRoutePoints().size());
        assertEquals(52.6, service.getRoutePoints().get(2).getLatitude(), 1e-9);
    }

    @Test
    public void everyThirtiethPointSavesAndARestartResumesTheRoute() {
        LocationService service = Robolectric.setupService(LocationService.class);
        service.setHandler(new android.os.Handler());
        service.startRecording();
        // Each step adds 0.001 degrees, about 111 m, at 3 m/s and 5 m accuracy, so every fix here
        // is expected to pass the filter.
        for (int i = 0; i < 29; i++) {
            fix(52.5 + i * 0.001, 5f, 3f);
        }
        // The 29 kept points are not yet written. The 30th fix is expected to save all 30 at once.
        assertEquals(0, storedPoints());
        fix(52.6, 5f, 3f);
        assertEquals(30, storedPoints());

        // The 31st point exists only in memory at this moment. onDestroy is expected to save it,
        // since the restarted service resumes with 31 points and the same route id.
        fix(52.7, 5f, 3f);
        service.onDestroy();
        LocationService restarted = Robolectric.setupService(LocationService.class);
        assertEquals(31, restarted.getRoutePoints().size());
        assertEquals(service.getRoute().getId(), restarted.getRoute().getId());
    }
}
