/*
 * Tests the statistics screen. With a signed-in account holding two uploaded routes, it shows five
 * total tiles once loading is done. Without an account, it sends the user to sign in and closes
 * when that is cancelled.
 */
package de.miviria.mymovement.activity;

import static de.miviria.mymovement.TestSupport.launch;
import static de.miviria.mymovement.TestSupport.signIn;
import static de.miviria.mymovement.TestSupport.uploadRoute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.miviria.movement.R;
import de.miviria.mymovement.AppTestRunner;
import de.miviria.mymovement.model.Credentials;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class StatisticsActivityTest {

    @Test
    public void statisticsShowTheUsersTotals() throws Exception {
        Credentials grace = signIn("grace");
        // The two routes have six points between them, and the totals below cover both, so
        // changing either upload changes the expected texts.
        uploadRoute(grace, "Loop", 12000000L, 4);
        uploadRoute(grace, "Loop again", 13000000L, 2);
        StatisticsActivity screen = launch(StatisticsActivity.class, null);

        // A gone loading panel shows the load finished before the tiles are read.
        assertEquals(View.GONE, screen.findViewById(R.id.loading_panel).getVisibility());
        ViewGroup tiles = (ViewGroup) screen.findViewById(R.id.details_fragment);
        assertEquals(5, tiles.getChildCount());
        // Expected tile texts, in the order the tiles appear.
        String[] expected = {"0.44km", "33m", "00h 04\u2032 00\"", "6 km/h", "5 km/h"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], ((TextView) tiles.getChildAt(i).findViewById(R.id.text)).getText().toString());
        }
    }

    @Test
    public void cancelledSignInLeavesTheScreen() {
        // This test never signs in, so setting up the screen starts the authentication screen.
        ActivityController<StatisticsActivity> controller = Robolectric.buildActivity(StatisticsActivity.class).setup();
        StatisticsActivity screen = controller.get();
        Intent signIn = shadowOf(screen).getNextStartedActivity();
        assertEquals(AuthenticationActivity.class.getName(), signIn.getComponent().getClassName());

        // The lifecycle steps act out leaving the screen and coming back. The cancelled result
        // then starts nothing more, and the screen finishes.
        controller.pause().stop().restart();
        shadowOf(screen).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(screen.isFinishing());
    }
}
