/*
 * Starts the launcher with a stored login and a bound LocationService. It checks that the launcher
 * shows the idle recording screen and asks for nothing more.
 */
package de.miviria.mymovement;

import static de.miviria.mymovement.TestSupport.bindLocationService;
import static de.miviria.mymovement.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;

import de.miviria.movement.R;
import de.miviria.mymovement.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class LaunchTest {
    @Test
    public void launchShowsTheRecordingScreen() throws Exception {
        // Signing in first stores a token, so the launcher does not start the sign-in screen.
        signIn("alice");
        bindLocationService();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // "Record" is the start label, which refresh shows when the freshly created service is not
        // recording.
        assertEquals("Record", ((Button) activity.findViewById(R.id.button_logging)).getText().toString());
        assertEquals("javascript:show()", TestSupport.map(activity).getLastLoadedUrl());
        // No screen was started, confirming that the stored login skipped sign-in.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
