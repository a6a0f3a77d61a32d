/*
 * Shows one route loaded by id. onCreate takes the id from a view intent's path or from the
 * routeId extra. With a stored token it loads the route at once; without one it starts the login
 * screen and loads only when that returns RESULT_OK. A successful load goes to showRoute, which
 * stores the route, rebuilds the menu, hands the route to the map bridge, loads the map page and
 * fills the stats bar and photo tiles. Every menu action works on that stored route object,
 * changes it in place and sends it to the server through RouteUpdateDialog or RouteDeleteDialog.
 */
package de.miviria.mymovement.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import de.miviria.movement.R;
import de.miviria.mymovement.AppUtils;
import de.miviria.mymovement.Constants;
import de.miviria.mymovement.MyMovementApplication;
import de.miviria.mymovement.StatFormatter;
import de.miviria.mymovement.bridge.JsImageBridge;
import de.miviria.mymovement.model2.Route;
import de.miviria.mymovement.model2.Tour;
import de.miviria.mymovement.model2.Transport;
import de.miviria.mymovement.model2.TransportMode;
import de.miviria.mymovement.dialog.ImageDeleteDialog;
import de.miviria.mymovement.dialog.RouteDeleteDialog;
import de.miviria.mymovement.dialog.RouteUpdateDialog;
import de.miviria.mymovement.dialog2.MultiChoiceDialog;
import de.miviria.mymovement.dialog2.SingleChoiceDialog;
import de.miviria.mymovement.dialog2.UploadDialog;
import de.miviria.mymovement.model.Credentials;
import de.miviria.mymovement.model.LabelSummary;
import de.miviria.mymovement.task.LabelListTask;
import de.miviria.mymovement.task.RouteDetailsTask;
import de.miviria.mymovement.view.BaseTile;
import de.miviria.mymovement.view.DetailsTile;
import de.miviria.mymovement.view.ImageTile;
import de.miviria.mymovement.view.ThumbnailTile;

import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen for one route: a map in a WebView fed through a JavaScript bridge, a stats bar, and a
 * tile list of the route's photos, with owner or viewer menu actions. routeEdited decides
 * whether the caller gets RESULT_OK when the screen is left.
 */
public class RouteActivity extends Activity {

    /**
     * Set only by showRoute, so it stays null until the first successful load.
     * onPrepareOptionsMenu offers no menu items while it is null.
     */
    protected Route route;
    /**
     * Read from the intent in onCreate and used again by onActivityResult to load the route after
     * login.
     */
    protected String routeId;

    private WebView mapView;

    /**
     * addInfoView fills these two containers by tile type: stat tiles go to infoBar and every
     * other tile goes to imageList.
     */
    private ViewGroup infoBar;
    private ViewGroup imageList;

    /**
     * Set as soon as the user confirms an edit or a share, before the server update is sent. When
     * true, leaving through back or home returns RESULT_OK to the caller.
     */
    private boolean routeEdited = false;

    /**
     * Registered with the WebView as "Android" in onCreate. showRoute passes it the route before
     * the map page load starts.
     */
    protected JsImageBridge mapBridge;
    protected SharedPreferences prefs = null;

    /**
     * Resolves the color resource to a color value and wraps label, icon and color in a
     * LabelSummary. The result is a DetailsTile, so addInfoView places it in the stats bar.
     */
    public DetailsTile createInfoItem(String label, int icon, int color) {
        LabelSummary value = new LabelSummary(label, icon, getResources().getColor(color));
        return new DetailsTile(getApplicationContext(), value);
    }

    /**
     * transport is cast to TransportMode, the photo record, so it must be one or null. A null
     * transport yields a tile with no click handlers. A click opens the photo, and a long press
     * asks to delete it.
     */
    public ThumbnailTile createImageView(final Transport transport) {

        final ThumbnailTile infoItem = new ThumbnailTile(getApplicationContext(), (TransportMode) transport);

        if(null != transport) {
            infoItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.viewImage(RouteActivity.this, (TransportMode) transport);
                }
            });
            infoItem.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    confirmImageDelete(route, transport, infoItem);
                    return true;
                }
            });
        }

        return infoItem;
    }

    /**
     * showRouteInfo calls this first, so showing a route again, for example after a reload,
     * rebuilds both containers instead of appending duplicate tiles.
     */
    public void clearInfo() {
        infoBar.removeAllViewsInLayout();
        imageList.removeAllViewsInLayout();
    }

    /**
     * Adds five stat tiles in a fixed order: distance, max height, duration, average speed and max
     * speed. Each is formatted by StatFormatter from the route attribute with the same key. One
     * thumbnail per photo follows, then any blank filler tiles.
     */
    protected void showRouteInfo(Route entry) {
        clearInfo();
        addInfoView(createInfoItem(StatFormatter.formatStat("distance", entry.getAttribute("distance")), R.drawable.ic_info_map, R.color.yellow));
        addInfoView(createInfoItem(StatFormatter.formatStat("maxHeight", entry.getAttribute("maxHeight")), R.drawable.ic_info_height, R.color.red));
        addInfoView(createInfoItem(StatFormatter.formatStat("duration", entry.getAttribute("duration")), R.drawable.ic_info_timing, R.color.grey));
        addInfoView(createInfoItem(StatFormatter.formatStat("avgSpeed", entry.getAttribute("avgSpeed")), R.mipmap.ic_info_speed_average, R.color.blue));
        addInfoView(createInfoItem(StatFormatter.formatStat("maxSpeed", entry.getAttribute("maxSpeed")), R.mipmap.ic_info_speed, R.color.orange));

        // Each photo becomes a ThumbnailTile rather than a DetailsTile, so it lands in imageList.
        for (Transport transport : entry.getImages()) {
            this.addInfoView(createImageView(transport));
        }

        // Only with four or fewer photos is the info layout switched to wrap_content; with
        // more it keeps the height from the layout file.
        if(entry.getImages().size()<=4) {
            // set height of second info-bar to wrap_content
            findViewById(R.id.info_layout).getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        // Where the resource flag asks for it, the last row is padded to a multiple of four with
        // empty ImageTiles. With 6 photos, 6 % 4 = 2, so 2 blank tiles are added. With 8 the
        // remainder is 0 and none are added.
        if (getApplication().getResources().getBoolean(R.bool.need_to_fill)) {
            if(entry.getImages().size() % 4 > 0) {
                for(int i=0; i<4-(entry.getImages().size() % 4); i++) {
                    addInfoView(new ImageTile(getApplicationContext()));
                }
            }
        }
    }


    /**
     * Nothing is deleted until the user confirms. On a reported success only the tile's thumbnail
     * is cleared, so the tile keeps its place in the grid and no tiles are rebuilt.
     */
    protected void confirmImageDelete(final Route entry, final Transport image, final ThumbnailTile infoItem) {
        AlertDialog.Builder confirmation = new AlertDialog.Builder(this);
        confirmation.setMessage(getString(R.string.dialog_image_delete_confirm))
                .setPositiveButton(R.string.dialog_button_delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        ImageDeleteDialog imageDelete = new ImageDeleteDialog();
                        imageDelete.delete(RouteActivity.this, entry, image, new ImageDeleteDialog.DeleteCallback() {
                            @Override
                            public void onDeleted(Boolean succeeded) {
                                if(succeeded) {
                                    infoItem.clearThumbnail();
                                }
                            }
                        });

                    }
                })
                .setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // dismissed
                    }
                });
        AlertDialog dialog = confirmation.create();

        dialog.show();
    }

    /**
     * Dispatch goes by type alone. A DetailsTile goes to the stats bar, and any other BaseTile,
     * including the blank ImageTile fillers, goes to the image list.
     */
    public void addInfoView(BaseTile view) {
        if(view instanceof DetailsTile) {
            infoBar.addView(view);
        } else {
            imageList.addView(view);
        }

    }

    /**
     * The loading panel is hidden whatever the status. A 404 shows a toast and leaves the screen
     * empty, a 200 shows the route, and any other status shows nothing.
     */
    public void loadRoute(String entryId) {
        RouteDetailsTask task = new RouteDetailsTask((MyMovementApplication) getApplication(), entryId) {
            @Override
            public void onResult(int status, Route result) {
                super.onResult(status, result);

                findViewById(R.id.loading_panel).setVisibility(View.GONE);

                if(status==HttpURLConnection.HTTP_NOT_FOUND) {
                    Toast.makeText(getApplicationContext(), "Route doesn`t exists or you are not allowed to view", Toast.LENGTH_LONG).show();
                }

                if (status==HttpURLConnection.HTTP_OK) {
                    showRoute(result);
                }
            }
        };
        task.execute();
    }

    /**
     * The debug header is added only when Constants.DEBUG_HASH is non-null; otherwise the map
     * page is requested with no extra headers.
     */
    public Map<String, String> getMapHeaders() {

        Map<String, String> headers = new HashMap<>();

        if (null != Constants.DEBUG_HASH) {
            headers.put("FNCDEBUG",Constants.DEBUG_HASH);
        }

        return headers;
    }

    /**
     * route must be assigned before invalidateOptionsMenu, because onPrepareOptionsMenu reads it
     * to choose the owner or viewer menu.
     */
    protected void showRoute(Route entry) {

        route = entry;

        invalidateOptionsMenu();

        setTitle(entry.getName());

        mapBridge.setRoute(entry);
        mapView.loadUrl("https://www.routes.example/route/view", getMapHeaders());

        showRouteInfo(entry);
    }

    /**
     * After a confirmed and successful delete the screen closes with RESULT_OK, so the caller can
     * refresh. A failure or cancel leaves the screen open.
     */
    protected void confirmRouteDelete(final Route entry) {
        AlertDialog.Builder confirmation = new AlertDialog.Builder(this);
        confirmation.setMessage(getString(R.string.dialog_route_delete_confirm))
                .setPositiveButton(R.string.dialog_button_delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        RouteDeleteDialog routeDelete = new RouteDeleteDialog();
                        routeDelete.delete(RouteActivity.this, entry, new RouteDeleteDialog.DeleteCallback() {
                            @Override
                            public void onDeleted(Boolean succeeded) {
                                if(succeeded) {
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }
                        });

                    }
                })
                .setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // dismissed
                    }
                });
        AlertDialog dialog = confirmation.create();

        dialog.show();
    }

    /**
     * All labels are loaded first so the dialog can offer them, with the route's current labels
     * preselected. The chosen list replaces the route's labels as a whole.
     */
    protected void editLabels(final Route route) {
        LabelListTask labelListTask = new LabelListTask((MyMovementApplication)getApplication()) {
            @Override
            public void onResult(int status, List<Tour> result) {
                // The label dialog is built inside the task callback, so it appears only after the
                // label list has arrived.
                super.onResult(status, result);
                MultiChoiceDialog<Tour> labelDialog = new MultiChoiceDialog<>();
                labelDialog.setItems(result);
                labelDialog.setSelected(route.getLabels());
                labelDialog.setCallback(new MultiChoiceDialog.SelectionCallback<Tour>() {
                    @Override
                    public void onSelected(DialogInterface dialog, List<Tour> selection) {
                        // The shared route object changes before the server is asked, so later
                        // menu actions already see the new labels.
                        route.setLabels(selection);
                        routeEdited = true;

                        // No callback is passed, so the screen does not react to the outcome of
                        // this update.
                        new RouteUpdateDialog().update(RouteActivity.this, route);
                    }
                });
                labelDialog.show(getFragmentManager(), null);
            }
        };
        labelListTask.execute();
    }

    /**
     * Only two states are offered. Any route without visibility 0 is shown as public, and saving
     * writes either 0 or 2.
     */
    protected void editVisibility(final Route route) {

        String currentPrivacy;

        final String visibilityPrivate = getString(R.string.privacy_visibility_private);
        final String visibilityPublic = getString(R.string.privacy_visibility_public);

        // The list holds the private label at index 0 and the public label at index 1.
        // selectByLabel preselects the current state by its text.
        ArrayAdapter<Object> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, Arrays.asList(visibilityPrivate, visibilityPublic));
        SingleChoiceDialog visibilityDialog = new SingleChoiceDialog();
        visibilityDialog.setAdapter(adapter);

        // visibility 0 marks a private route, visibility 2 a public one
        if (route.hasVisibility(0)) {
            currentPrivacy = visibilityPrivate;
            visibilityDialog.selectByLabel(currentPrivacy);
        } else {
            currentPrivacy = visibilityPublic;
            visibilityDialog.selectByLabel(currentPrivacy);
        }

        visibilityDialog.setCallback(new SingleChoiceDialog.ChoiceCallback() {
            @Override
            public void onSelected(DialogInterface dialog, Object selected) {
                // Picking the public entry stores 2, and any other choice stores 0. For example, a
                // route at visibility 0 switched to public is saved with 2.
                if(selected.toString()==visibilityPublic) {
                    route.setVisibility(2);
                } else {
                    route.setVisibility(0);
                }
                routeEdited = true;

                new RouteUpdateDialog().update(RouteActivity.this, route);
            }
        });
        visibilityDialog.show(getFragmentManager(), null);
    }

    /**
     * The upload dialog is reused to edit the name and transports. The title is refreshed only
     * after the update reports success.
     */
    protected void editRoute(final Route route) {

        // The dialog is prefilled with the current name and transports. On confirm the route
        // object takes the new values before the update runs, and only the title waits for
        // success.
        final UploadDialog dialog = new UploadDialog();

        dialog.setDefaultName(route.getName());
        dialog.setSelectedTransports(route.getTransports());
        dialog.setListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                route.setName(dialog.getInputText());
                route.setTransports(dialog.getSelectedTransports());
                routeEdited = true;

                RouteUpdateDialog updateDialog = new RouteUpdateDialog();
                updateDialog.update(RouteActivity.this, route, new RouteUpdateDialog.UpdateCallback() {
                    @Override
                    public void onUpdated(Boolean updated) {
                        if (true == updated) {
                            setTitle(route.getName());
                        }
                    }
                });
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    /**
     * Sharing a private route first sets it to visibility 2. It is shared only after that update
     * succeeds. Cancelling leaves the route unchanged.
     */
    protected void shareRoute(final Route route) {
        AlertDialog.Builder confirmation = new AlertDialog.Builder(this);
        confirmation.setMessage(getString(R.string.dialog_share_route_description))
                .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The route is made public in memory first, so the following update sends
                        // visibility 2.
                        route.setVisibility(2);
                        routeEdited = true;

                        RouteUpdateDialog updateDialog = new RouteUpdateDialog();
                        updateDialog.update(RouteActivity.this, route, new RouteUpdateDialog.UpdateCallback() {
                            @Override
                            public void onUpdated(Boolean updated) {
                                if (true == updated) {
                                    AppUtils.shareMovement(RouteActivity.this, route);
                                }
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // dismissed
                    }
                });
        AlertDialog dialog = confirmation.create();

        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 999 is the request code onCreate uses to start the login screen when no token is stored.
        // A cancelled login closes this screen, and a successful one loads the route id saved
        // earlier.
        if(requestCode == 999) {
            if(RESULT_CANCELED == resultCode) {
                finish();
            }
            if(RESULT_OK == resultCode) {
                loadRoute(routeId);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Without an edit no result is set here, so the default RESULT_CANCELED stays in place.
        if(true == routeEdited) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The stored token and username read further down come from these default preferences.
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        setContentView(R.layout.activity_route);

        infoBar = (ViewGroup) findViewById(R.id.info_bar);
        imageList = (ViewGroup) findViewById(R.id.image_list);
        mapView = (WebView) findViewById(R.id.map_view);

        // inject javascript-objects into WebView
        mapView.addJavascriptInterface((mapBridge = new JsImageBridge(this)), "Android");

        // Remote debugging of the WebView is enabled only from KitKat on, where the call exists,
        // and only in debuggable builds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        WebSettings webSettings = mapView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // LOAD_CACHE_ELSE_NETWORK uses cached resources even when they have expired and goes to
        // the network only when nothing is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        Intent intent = getIntent();

        // For a view intent the id is the last segment of a three- or four-segment path. For
        // example, /a/b/ID yields index 2 and /x/a/b/ID yields index 3; any other length leaves
        // routeId null.
        if(Intent.ACTION_VIEW.equals(intent.getAction())) {
            List<String> pathSegments = intent.getData().getPathSegments();
            if(pathSegments.size()==3) {
                routeId = pathSegments.get(2);
            }
            if(pathSegments.size()==4) {
                routeId = pathSegments.get(3);
            }
        } else {
            routeId = intent.getStringExtra("routeId");
        }

        String token = prefs.getString("token", null);
        String username = prefs.getString("username", null);

        // Without a token, loading waits for onActivityResult. With a token, the stored username
        // and token become the application session before the route is requested.
        if(token==null) {
            startActivityForResult(new Intent(RouteActivity.this, AuthenticationActivity.class), 999);
        } else {
            ((MyMovementApplication)getApplication()).setSession(new Credentials(username, token));
            loadRoute(routeId);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated here. onPrepareOptionsMenu builds the menu every time it is shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // For home this stays true. For every other item it takes the superclass result.
        boolean noAction = true;

        //noinspection SimplifiableIfStatement
        if (android.R.id.home == id) {
            if(true == routeEdited) {
                setResult(RESULT_OK);
            }
            // After reporting RESULT_OK for edits, the screen navigates up to its parent activity.
            android.support.v4.app.NavUtils.navigateUpFromSameTask(this);
        } else {
            
            // A private route, visibility 0, goes through shareRoute, which makes it public first.
            // Otherwise the route is shared directly.
            if (R.id.action_share == id) {
                if(route.hasVisibility(0)) {
                    shareRoute(route);
                } else {
                    AppUtils.shareMovement(RouteActivity.this, route);
                }
            }

            if(R.id.action_edit_labels == id) {
                editLabels(route);
            }

            if (R.id.action_edit_visibility == id) {
                editVisibility(route);
            }

            if (R.id.action_edit_route == id) {
                editRoute(route);
            }

            if(R.id.action_delete == id) {
                confirmRouteDelete(route);
            }

            // Every non-home item, handled here or not, is still passed to the superclass, and its
            // result is returned.
            noAction = super.onOptionsItemSelected(item);
        }

        return noAction;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // The menu is cleared and rebuilt on each prepare, so a switch between owner and viewer
        // menus leaves no stale items behind.
        menu.clear();

        if(null != route) {
            // canEdit with "edit" decides whether the owner menu or the viewer menu is inflated
            // for the current route.
            if(AppUtils.canEdit("edit", route)) {
                getMenuInflater().inflate(R.menu.menu_route_owner, menu);
            } else {
                getMenuInflater().inflate(R.menu.menu_route_viewer, menu);
            }
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
