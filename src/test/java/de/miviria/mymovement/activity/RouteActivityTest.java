/*
 * Exercises the route screen for the owner, for another user and for photos, against routes and
 * photos uploaded to the server within each test. A route is opened either through the web link
 * the server returns, resolved by the package manager, or through the routeId extra that open
 * builds. The owner test runs rename, labels, visibility, share and delete in sequence on one
 * screen. Each step is checked by reading the route back from the server, and later steps depend
 * on earlier ones, for example the name surviving the visibility change.
 */
package de.miviria.mymovement.activity;

import static de.miviria.mymovement.TestSupport.app;
import static de.miviria.mymovement.TestSupport.call;
import static de.miviria.mymovement.TestSupport.clickMenu;
import static de.miviria.mymovement.TestSupport.createLabel;
import static de.miviria.mymovement.TestSupport.details;
import static de.miviria.mymovement.TestSupport.latestDialog;
import static de.miviria.mymovement.TestSupport.launch;
import static de.miviria.mymovement.TestSupport.map;
import static de.miviria.mymovement.TestSupport.optionsMenu;
import static de.miviria.mymovement.TestSupport.position;
import static de.miviria.mymovement.TestSupport.press;
import static de.miviria.mymovement.TestSupport.signIn;
import static de.miviria.mymovement.TestSupport.unique;
import static de.miviria.mymovement.TestSupport.uploadPhoto;
import static de.miviria.mymovement.TestSupport.uploadRoute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.miviria.movement.R;
import de.miviria.mymovement.AppTestRunner;
import de.miviria.mymovement.bridge.JsImageBridge;
import de.miviria.mymovement.model.Credentials;
import de.miviria.mymovement.model2.Route;
import de.miviria.mymovement.model2.Tour;
import de.miviria.mymovement.task.RouteUpdateTask;
import de.miviria.mymovement.view.ThumbnailTile;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class RouteActivityTest {

    /**
     * Opens a route the way the lists do, by passing its id in the routeId extra.
     */
    private RouteActivity open(Route route) {
        Intent intent = new Intent(app(), RouteActivity.class).putExtra("routeId", route.getId());
        return launch(RouteActivity.class, intent);
    }

    @Test
    public void linkOpensTheRouteWithStatsPhotosAndOwnerMenu() throws Exception {
        Credentials carol = signIn("carol");
        // uploadRoute takes a name, a start time in milliseconds and a point count, and the stats
        // asserted below depend on the four points given here.
        Route route = uploadRoute(carol, unique("Ridge"), 5000000L, 4);
        uploadPhoto(carol, route, 52.501, 13.4);

        // The route's web property is a link. Resolving it shows the manifest sends such links to
        // this screen, and launching with it shows the screen can find the route from the link
        // alone, with no routeId extra.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(route.getProperty("web")));
        ResolveInfo handler = app().getPackageManager().resolveActivity(link, 0);
        assertEquals(RouteActivity.class.getName(), handler.activityInfo.name);
        RouteActivity screen = launch(RouteActivity.class, link);

        assertEquals(route.getName(), screen.getTitle().toString());
        // The info bar holds five stat tiles.
        ViewGroup stats = (ViewGroup) screen.findViewById(R.id.info_bar);
        assertEquals(5, stats.getChildCount());
        // The first tile shows the distance.
        assertEquals("0.33km", ((TextView) stats.getChildAt(0).findViewById(R.id.text)).getText().toString());
        // The third tile shows the duration, with a prime sign after the minutes.
        assertEquals("00h 03\u2032 00\"", ((TextView) stats.getChildAt(2).findViewById(R.id.text)).getText().toString());
        ViewGroup photos = (ViewGroup) screen.findViewById(R.id.image_list);
        // The first child of the photo strip is a tile whose thumbnail has been loaded.
        assertEquals(4, photos.getChildCount());
        assertTrue(photos.getChildAt(0) instanceof ThumbnailTile);
        assertNotNull(((ImageView) photos.getChildAt(0).findViewById(R.id.thumb)).getDrawable());

        // The map page reads photos from the image bridge as a JSON array.
        assertEquals("https://www.routes.example/route/view", map(screen).getLastLoadedUrl());
        // Each entry holds latitude, longitude and thumbnail address, and the first entry matches
        // the photo uploaded above.
        JSONArray image = new JSONArray(((JsImageBridge) map(screen).getJavascriptInterface("Android")).getImages()).getJSONArray(0);
        assertEquals(52.501, image.getDouble(0), 1e-9);
        assertEquals(13.4, image.getDouble(1), 1e-9);
        assertTrue(image.getString(2).matches("https://www.routes.example/asset/\\d+/thumb"));
        // Only the owner's menu has the delete item.
        Menu menu = optionsMenu(screen);
        assertNotNull(menu.findItem(R.id.action_delete));
    }

    @Test
    public void otherUsersRoutesShowTheViewerMenuOrNotAtAll() throws Exception {
        Credentials dave = signIn("dave");
        Route shared = uploadRoute(dave, unique("Public"), 6000000L, 2);
        // Setting visibility to 2 and saving with RouteUpdateTask makes this route viewable. get
        // blocks until the update is done, so the other user sees the change.
        shared.setVisibility(2);
        new RouteUpdateTask(dave, shared).execute().get();
        // This route keeps the visibility it was uploaded with.
        Route hidden = uploadRoute(dave, unique("Private"), 7000000L, 2);

        // Switching accounts makes both routes belong to someone other than the signed-in user.
        signIn("carol");
        // A visible route of another user offers share but not delete.
        Menu menu = optionsMenu(open(shared));
        assertNotNull(menu.findItem(R.id.action_share));
        assertNull(menu.findItem(R.id.action_delete));

        // A route the user may not view shows a toast and leaves the info bar empty rather than
        // crashing the screen.
        RouteActivity screen = open(hidden);
        assertEquals("Route doesn`t exists or you are not allowed to view", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.info_bar)).getChildCount());
    }

    @Test
    public void ownerEditsLabelsVisibilityNameSharesAndDeletes() throws Exception {
        Credentials carol = signIn("carol");
        Route route = uploadRoute(carol, unique("Editable"), 8000000L, 2);
        Tour label = createLabel(carol, unique("Summer"));
        RouteActivity screen = open(route);
        // Every step below reuses this path to read the route back from the server.
        String details = "route/details/" + route.getId();

        // The edit dialog starts out holding the current name.
        clickMenu(screen, R.id.action_edit_route);
        AlertDialog dialog = latestDialog();
        EditText name = (EditText) dialog.findViewById(R.id.editText);
        assertEquals(route.getName(), name.getText().toString());
        name.setText("Renamed");
        ((ViewGroup) dialog.findViewById(R.id.transports)).getChildAt(2).performClick();
        // The third transport button maps to car, and the title changes as soon as the dialog is
        // confirmed.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Renamed", screen.getTitle().toString());
        assertEquals("car", details(carol, details).getJSONArray("transports").getString(0));

        // The label dialog is a multi-choice list, and checking the new label and confirming
        // stores it as the route's first label.
        clickMenu(screen, R.id.action_edit_labels);
        ListView choices = (ListView) shadowOf(latestDialog()).getView();
        choices.setItemChecked(position(choices, label.getName()), true);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(label.getName(), details(carol, details).getJSONArray("labels").getJSONObject(0).getString("name"));

        clickMenu(screen, R.id.action_edit_visibility);
        // In this dialog item 1 stores visibility 2. Checking the name as well shows the
        // visibility update kept the earlier rename.
        shadowOf(latestDialog()).clickOnItem(1);
        press(DialogInterface.BUTTON_POSITIVE);
        JSONObject stored = details(carol, details);
        assertEquals(2, stored.getInt("visibility"));
        assertEquals("Renamed", stored.getString("name"));

        // Share starts a chooser that wraps the send intent, and the text it sends is the web
        // address the server reports under urls.
        clickMenu(screen, R.id.action_share);
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(stored.getJSONObject("urls").getString("web"), send.getStringExtra(Intent.EXTRA_TEXT));

        // Deleting removes the route on the server and finishes the screen with RESULT_OK.
        clickMenu(screen, R.id.action_delete);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(404, (int) call(carol, details).getCode());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void photoOpensOnTapAndIsDeletedOnLongPress() throws Exception {
        Credentials carol = signIn("carol");
        Route route = uploadRoute(carol, unique("Photos"), 9000000L, 2);
        // The single uploaded photo becomes the first tile of the strip.
        uploadPhoto(carol, route, 52.5, 13.4);
        RouteActivity screen = open(route);
        ThumbnailTile tile = (ThumbnailTile) ((ViewGroup) screen.findViewById(R.id.image_list)).getChildAt(0);

        // Tapping the tile opens the full-size image with ACTION_VIEW.
        tile.performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().matches("https://www.routes.example/asset/\\d+/image"));

        // A long press asks whether to delete the photo. After confirming, the route has no assets
        // left and the tile's drawable no longer holds a bitmap.
        tile.performLongClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Photo deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(0, details(carol, "route/details/" + route.getId()).getJSONArray("assets").length());
        assertNull(((BitmapDrawable) ((ImageView) tile.findViewById(R.id.thumb)).getDrawable()).getBitmap());
    }
}
