/*
 * Checks how tasks react to failed requests. A 403 clears the saved token and user name and
 * relaunches MainActivity in a new task. A request that cannot be sent shows the no-connection
 * toast and keeps the login. HttpRequester hands a 302 back unfollowed, with its body. The first
 * two tasks are executed and then settled with idle(), while the third talks to the JDK's built-in
 * HttpServer on a free local port.
 */
package de.miviria.mymovement.task;

import static de.miviria.mymovement.TestSupport.app;
import static de.miviria.mymovement.TestSupport.idle;
import static de.miviria.mymovement.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import de.miviria.mymovement.AppTestRunner;
import de.miviria.mymovement.activity.MainActivity;
import de.miviria.mymovement.http.HttpRequest;
import de.miviria.mymovement.http.HttpRequester;
import de.miviria.mymovement.http.HttpResponse2;
import de.miviria.mymovement.model.Credentials;
import de.miviria.mymovement.model2.NamedGroup;
import de.miviria.mymovement.model2.Route;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ErrorHandlingTaskTest {

    @Test
    public void rejectedSessionForgetsTheLoginAndRestartsTheLauncher() throws Exception {
        signIn("alice");
        // The session gets a token that was never issued while the stored login stays, so the list
        // request is expected to be refused with 403.
        app().setSession(new Credentials("alice", "expired"));
        // The one-element array lets the anonymous subclass write the code back, since captured
        // locals must be effectively final.
        final int[] status = new int[1];
        new RouteListTask(app()) {
            @Override
            public void onResult(int code, List<Route> result) {
                // super.onResult runs first, so the task's own error handling has already cleared
                // the login and restarted the launcher when the code is recorded.
                super.onResult(code, result);
                status[0] = code;
            }
        }.execute();
        idle();

        assertEquals(403, status[0]);
        assertNull(PreferenceManager.getDefaultSharedPreferences(app()).getString("token", null));
        assertNull(PreferenceManager.getDefaultSharedPreferences(app()).getString("username", null));
        Intent restart = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The restart comes from the application context rather than an activity, and Android
        // requires FLAG_ACTIVITY_NEW_TASK for that.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void failedConnectionShowsTheNoConnectionToast() throws Exception {
        signIn("alice");
        // A keyword that can't be encoded fails inside HttpRequester, which reports 408.
        new SearchTask(app(), null) {
            @Override
            public void onResult(int code, List<NamedGroup> result) {
                super.onResult(code, result);
                // This assertion runs inside onResult, after super has shown the toast checked
                // below.
                assertEquals(408, code);
            }
        }.execute();
        idle();

        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        // A connection failure must leave the user signed in, unlike the 403 case.
        assertEquals("alice", PreferenceManager.getDefaultSharedPreferences(app()).getString("username", null));
    }

    @Test
    public void anUnfollowedRedirectKeepsItsCodeAndBody() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress when
        // building the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "moved".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Location", "/elsewhere");
            // The handler answers every path, /elsewhere included, with this same 302, so the code
            // and body asserted below can only come from this reply.
            exchange.sendResponseHeaders(302, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            HttpRequest request = new HttpRequest();
            request.setUrl("http://localhost:" + server.getAddress().getPort() + "/old");
            HttpResponse2 response = new HttpRequester().execute(request);

            assertEquals(302, (int) response.getCode());
            assertEquals("moved", response.getBody());
        } finally {
            // stop(0) shuts the server down without waiting for open exchanges, and the finally
            // block makes this happen even when an assertion fails.
            server.stop(0);
        }
    }
}
