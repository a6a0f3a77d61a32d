/*
 * Exercises LabelActivity against the backend. It opens a label by its link, checks the
 * statistics, photos and routes, then edits, shares and deletes the label. It also checks that a
 * route which fails to delete on the server stays listed.
 */
package de.miviria.mymovement.activity;

import static de.miviria.mymovement.TestSupport.app;
import static de.miviria.mymovement.TestSupport.call;
import static de.miviria.mymovement.TestSupport.clickMenu;
import static de.miviria.mymovement.TestSupport.clickRow;
import static de.miviria.mymovement.TestSupport.contextItem;
import static de.miviria.mymovement.TestSupport.createLabel;
import static de.miviria.mymovement.TestSupport.details;
import static de.miviria.mymovement.TestSupport.latestDialog;
import static de.miviria.mymovement.TestSupport.launch;
import static de.miviria.mymovement.TestSupport.optionsMenu;
import static de.miviria.mymovement.TestSupport.press;
import static de.miviria.mymovement.TestSupport.signIn;
import static de.miviria.mymovement.TestSupport.unique;
import static de.miviria.mymovement.TestSupport.uploadPhoto;
import static de.miviria.mymovement.TestSupport.uploadRoute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.miviria.movement.R;
import de.miviria.mymovement.AppTestRunner;
import de.miviria.mymovement.model.Credentials;
import de.miviria.mymovement.model2.Route;
import de.miviria.mymovement.model2.Tour;
import de.miviria.mymovement.task.RouteUpdateTask;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class LabelActivityTest {

    @Test
    public void labelLinkShowsItsRoutesAndPhotosAndTheOwnerEditsIt() throws Exception {
        // Each name passes through unique, so tests that share the backend user do not see each
        // other's labels or routes.
        Credentials dave = signIn("dave");
        Tour label = createLabel(dave, unique("Alps"));
        // Four points a minute apart, each 0.001 degrees further north. A photo and the label are
        // attached to the route before the screen opens.
        Route route = uploadRoute(dave, unique("Climb"), 11000000L, 4);
        uploadPhoto(dave, route, 52.5, 13.4);
        route.setLabels(Arrays.asList(label));
        new RouteUpdateTask(dave, route).execute().get();

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(label.getUrl()));
        // The label's web link must resolve to this screen, so opening the link from outside
        // reaches the app.
        assertEquals(LabelActivity.class.getName(), app().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        LabelActivity screen = launch(LabelActivity.class, link);
        assertEquals(label.getName(), screen.getTitle().toString());
        ViewGroup stats = (ViewGroup) screen.findViewById(R.id.info_bar);
        assertEquals(5, stats.getChildCount());
        // Three steps of 0.001 degrees of latitude are about 3 × 111 m, which the distance
        // formatter shows as 0.33km.
        assertEquals("0.33km", ((TextView) stats.getChildAt(0).findViewById(R.id.text)).getText().toString());
        assertEquals(4, ((ViewGroup) screen.findViewById(R.id.image_list)).getChildCount());
        ListView routes = screen.getListView();
        // The one route carrying the label is the only row.
        assertEquals(1, routes.getAdapter().getCount());

        clickRow(routes, 0);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(RouteActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(route.getId(), opened.getStringExtra("routeId"));

        // Shares the route row through its context menu. Confirming raises the route's visibility
        // to 2 on the server and starts a chooser that wraps the share intent.
        contextItem(screen, R.id.action_share, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, details(dave, "route/details/" + route.getId()).getInt("visibility"));
        assertNotNull(shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT));

        String path = "label/details/" + label.getId();
        // The edit item only appears for the label's owner, here the same user who created it.
        assertNotNull(optionsMenu(screen).findItem(R.id.action_edit_route));
        clickMenu(screen, R.id.action_edit_route);
        EditText name = (EditText) latestDialog().findViewById(R.id.editText);
        assertEquals(label.getName(), name.getText().toString());
        name.setText("Alps renamed");
        // A rename updates both the screen title and the server record.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Alps renamed", screen.getTitle().toString());
        assertEquals("Alps renamed", details(dave, path).getString("name"));

        clickMenu(screen, R.id.action_edit_visibility);
        // Choosing the second option in the visibility dialog maps to visibility 2 on the server.
        shadowOf(latestDialog()).clickOnItem(1);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, details(dave, path).getInt("visibility"));

        clickMenu(screen, R.id.action_share);
        assertEquals(label.getUrl(), shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        clickMenu(screen, R.id.action_delete);
        press(DialogInterface.BUTTON_POSITIVE);
        // After deletion the details call answers 404. The screen finishes with RESULT_OK, so
        // whoever opened it can refresh.
        assertEquals(404, (int) call(dave, path).getCode());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aRouteTheServerFailsToDeleteStaysListed() throws Exception {
        Credentials dave = signIn("dave");
        Tour label = createLabel(dave, unique("Coast"));
        Route route = uploadRoute(dave, unique("Shore"), 11500000L, 2);
        route.setLabels(Arrays.asList(label));
        new RouteUpdateTask(dave, route).execute().get();
        Intent open = new Intent(app(), LabelActivity.class).putExtra("labelId", label.getId());
        LabelActivity screen = launch(LabelActivity.class, open);
        // Deletes the route on the server behind the screen's back. The screen's own delete then
        // fails.
        call(dave, "route/delete/" + route.getId());

        contextItem(screen, R.id.action_delete, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        // On a failed delete the screen shows a toast and keeps the row instead of dropping it.
        assertEquals("The route could not be deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(1, screen.getListView().getAdapter().getCount());
    }
}
