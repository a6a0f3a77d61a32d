/*
 * Tests the route list, which shows routes saved on the device ahead of the account's server
 * routes. Before each test, setUp signs in and saves a local route with two points that has not
 * been uploaded, which makes it row 0. The tests cover opening a server route, uploading the local
 * route by tapping it, deleting from both sources, and sharing or changing visibility from the
 * context menu. Each is checked on screen, in device storage and on the server.
 */
package de.miviria.mymovement.activity;

import static de.miviria.mymovement.TestSupport.app;
import static de.miviria.mymovement.TestSupport.call;
import static de.miviria.mymovement.TestSupport.clickRow;
import static de.miviria.mymovement.TestSupport.contextItem;
import static de.miviria.mymovement.TestSupport.createLabel;
import static de.miviria.mymovement.TestSupport.details;
import static de.miviria.mymovement.TestSupport.latestDialog;
import static de.miviria.mymovement.TestSupport.point;
import static de.miviria.mymovement.TestSupport.position;
import static de.miviria.mymovement.TestSupport.press;
import static de.miviria.mymovement.TestSupport.signIn;
import static de.miviria.mymovement.TestSupport.unique;
import static de.miviria.mymovement.TestSupport.uploadRoute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import de.miviria.movement.R;
import de.miviria.mymovement.AppTestRunner;
import de.miviria.mymovement.model.Credentials;
import de.miviria.mymovement.model2.Route;
import de.miviria.mymovement.model2.Tour;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class RouteListActivityTest {
    /**
     * The account used for every server call in this class.
     */
    private Credentials bob;
    /**
     * Name of the local route saved in setUp, kept so its row can be found.
     */
    private String localName;

    @Before
    public void setUp() throws Exception {
        bob = signIn("bob");
        Route local = new Route();
        local.setName(localName = unique("Local"));
        // The two points share their first argument and differ only in the second. The route is
        // saved to device storage only, never sent to the server.
        local.addPoint(point(1000000L, 0));
        local.addPoint(point(1000000L, 1));
        app().getStorage().saveRoute(local);
    }

    /**
     * Builds and resumes a fresh list screen. Tests call it after their uploads so the list
     * includes those routes.
     */
    private ListView openList() {
        return Robolectric.buildActivity(RouteListActivity.class).setup().get().getListView();
    }

    /**
     * The list's context is the activity that built it, so the cast recovers the screen for menu
     * and started-intent checks.
     */
    private RouteListActivity activity(ListView list) {
        return (RouteListActivity) list.getContext();
    }

    @Test
    public void listShowsLocalRoutesFirstThenTheServers() throws Exception {
        Route server = uploadRoute(bob, unique("Server"), 2000000L, 3);
        ListView list = openList();

        // The local route is at row 0 and the server route comes after it.
        assertEquals(0, position(list, localName));
        int row = position(list, server.getName());
        assertTrue(row > 0);
        TextView subtitle = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textSubtitle);
        // The subtitle of the local row marks it as not uploaded.
        assertEquals("not uploaded yet", subtitle.getText().toString());

        clickRow(list, row);
        Intent opened = shadowOf(activity(list)).getNextStartedActivity();
        assertEquals(RouteActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(server.getId(), opened.getStringExtra("routeId"));
    }

    @Test
    public void tappingALocalRouteUploadsItAndOffersLabels() throws Exception {
        Tour label = createLabel(bob, unique("Trips"));
        ListView list = openList();

        // Tapping the local row uploads it. The same adapter item is then marked uploaded and
        // dated, device storage is empty, and the server holds the name and both points.
        clickRow(list, 0);
        Route uploaded = (Route) list.getAdapter().getItem(0);
        assertTrue(uploaded.isUploaded());
        assertNotNull(uploaded.getDate());
        assertTrue(app().getStorage().getRoutes().isEmpty());
        JSONObject stored = details(bob, "route/details/" + uploaded.getId());
        assertEquals(localName, stored.getString("name"));
        assertEquals(2, stored.getJSONArray("locations").length());

        // After the upload a label dialog appears, and the id of the checked label is stored on
        // the route.
        AlertDialog labels = latestDialog();
        ListView choices = (ListView) shadowOf(labels).getView();
        choices.setItemChecked(position(choices, label.getName()), true);
        press(DialogInterface.BUTTON_POSITIVE);
        JSONObject updated = details(bob, "route/details/" + uploaded.getId());
        assertEquals(label.getId(), updated.getJSONArray("labels").getJSONObject(0).getString("id"));
    }

    @Test
    public void deleteRemovesLocalAndServerRoutes() throws Exception {
        Route server = uploadRoute(bob, unique("Doomed"), 3000000L, 2);
        ListView list = openList();

        // Deleting row 0 removes the local route from device storage and from the list.
        contextItem(activity(list), R.id.action_delete, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(app().getStorage().getRoutes().isEmpty());
        assertEquals(-1, position(list, localName));

        // position is looked up again because the first deletion shifted the rows.
        contextItem(activity(list), R.id.action_delete, position(list, server.getName()));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(404, (int) call(bob, "route/details/" + server.getId()).getCode());
        assertEquals(-1, position(list, server.getName()));
    }

    @Test
    public void shareAndVisibilityFromTheList() throws Exception {
        Route server = uploadRoute(bob, unique("Shared"), 4000000L, 2);
        ListView list = openList();
        int row = position(list, server.getName());

        contextItem(activity(list), R.id.action_share, row);
        // Share asks first because it changes visibility.
        assertEquals("Sharing makes it public. Go on?", shadowOf(latestDialog()).getMessage().toString());
        // Confirming stores visibility 2 and starts a chooser whose wrapped send intent carries
        // the share address.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, details(bob, "route/details/" + server.getId()).getInt("visibility"));
        Intent chooser = shadowOf(activity(list)).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.routes.example/share/route/" + server.getId(), send.getStringExtra(Intent.EXTRA_TEXT));

        contextItem(activity(list), R.id.action_edit_visibility, row);
        // Item 0 stores visibility 0 on the server, and the route in the adapter no longer has
        // visibility 2.
        shadowOf(latestDialog()).clickOnItem(0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, details(bob, "route/details/" + server.getId()).getInt("visibility"));
        assertFalse(((Route) list.getAdapter().getItem(row)).hasVisibility(2));
    }
}
