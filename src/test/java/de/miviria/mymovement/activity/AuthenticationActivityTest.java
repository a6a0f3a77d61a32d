/*
 * Drives the sign-in screen the way the launcher starts it. It checks that a successful password
 * or Facebook login stores the user name and token and sets the session. A wrong password stores
 * nothing and leaves the screen open. Cancelling closes the launcher.
 */
package de.miviria.mymovement.activity;

import static de.miviria.mymovement.TestSupport.app;
import static de.miviria.mymovement.TestSupport.bindLocationService;
import static de.miviria.mymovement.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.facebook.AccessToken;

import de.miviria.movement.R;
import de.miviria.mymovement.AppTestRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class AuthenticationActivityTest {

    /** The launcher without a stored login asks for one; this is the sign-in screen it starts. */
    private AuthenticationActivity signInScreen() {
        // Binding first lets the launcher's onServiceConnected find a service.
        bindLocationService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AuthenticationActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(999, next.requestCode);
        return Robolectric.buildActivity(AuthenticationActivity.class, next.intent).setup().get();
    }

    private void signIn(AuthenticationActivity screen, String username, String password) {
        ((EditText) screen.findViewById(R.id.username)).setText(username);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        screen.findViewById(R.id.button_login).performClick();
        // The login task reports on the main looper, so idling is needed before the screen's
        // reaction can be checked.
        idle();
    }

    @After
    public void signOutOfFacebook() {
        // The current Facebook token is static state. Clearing it keeps one test's token from
        // reaching the next test's Facebook button.
        AccessToken.setCurrentAccessToken(null);
    }

    @Test
    public void signInWithPasswordStoresTheLogin() {
        AuthenticationActivity screen = signInScreen();
        signIn(screen, "alice", "alice-secret");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        assertEquals("alice", prefs.getString("username", null));
        assertNotNull(prefs.getString("token", null));
        // The stored token and the session token must match. This shows that signedIn wrote both
        // from the same credentials.
        assertEquals(prefs.getString("token", null), app().getSession().getToken());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void wrongPasswordStoresNothing() {
        AuthenticationActivity screen = signInScreen();
        signIn(screen, "alice", "wrong");

        assertEquals("Sign-in failed", ShadowToast.getTextOfLatestToast());
        assertNull(PreferenceManager.getDefaultSharedPreferences(app()).getString("token", null));
        assertNull(app().getSession());
        // The screen stays open after a failure, so the user can retry.
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void signInWithFacebookStoresTheMailAddress() {
        // Set before the screen is built, so the Facebook button finds a current token and starts
        // the task.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-bob"));
        AuthenticationActivity screen = signInScreen();
        screen.findViewById(R.id.button_facebook).performClick();
        idle();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        // The backend names a Facebook user by mail address, and that name is what gets stored as
        // "username".
        assertEquals("bob@mail.example", prefs.getString("username", null));
        assertEquals(prefs.getString("token", null), app().getSession().getToken());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void cancelledSignInClosesTheLauncher() {
        bindLocationService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        // Delivers a cancelled result for the sign-in request. The launcher must then finish
        // itself.
        shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
    }
}
