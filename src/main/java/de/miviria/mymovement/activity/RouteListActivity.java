/*
 * Keeps one ItemAdapter of routes. It is filled with the stored routes in onCreate and replaced by
 * the combined local and server list each time loading finishes. Context menu actions find their
 * route by the pressed row's position in the adapter's items. Opening an uploaded route uses
 * request code 1, and a RESULT_OK reply triggers a full reload.
 */
package de.miviria.mymovement.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import de.miviria.movement.R;
import de.miviria.mymovement.AppUtils;
import de.miviria.mymovement.AssignDialogHelper;
import de.miviria.mymovement.MyMovementApplication;
import de.miviria.mymovement.adapter.ItemAdapter;
import de.miviria.mymovement.database.MovementDatabase;
import de.miviria.mymovement.model2.Route;
import de.miviria.mymovement.dialog.RouteDeleteDialog;
import de.miviria.mymovement.dialog.RouteUploadDialog;
import de.miviria.mymovement.model.UploadResult;
import de.miviria.mymovement.task.RouteListTask;
import de.miviria.mymovement.view.RouteItemView;

import java.util.List;

/**
 * Lists the routes from the local store followed by those returned by the server. Uploaded routes
 * open in RouteActivity. Local ones are uploaded on tap, and copyRoute marks them uploaded once
 * the upload completes.
 */
public class RouteListActivity extends RouteActionActivity {

    /**
     * Local store of routes that are not yet uploaded, with their points. It is read again on
     * every load and shrinks as routes are uploaded.
     */
    protected MovementDatabase routeStore;
    protected ItemAdapter<Route> routeAdapter;

    protected int pendingPosition = 0;

    /**
     * Only redraws the rows from the current items and does not reload anything.
     */
    protected void refreshList() {
        routeAdapter.notifyDataSetChanged();
    }

    /**
     * A null result leaves everything as it was. On success the local copy is removed from the
     * store, and the same Route object takes the server's attributes, id and date and is marked
     * uploaded. Its row then behaves as an uploaded route without a reload, and the assign dialog
     * is offered.
     */
    protected void copyRoute(final Route route) {
        final RouteUploadDialog uploadDialog = new RouteUploadDialog();

        uploadDialog.upload(RouteListActivity.this, route, new RouteUploadDialog.UploadCallback() {
                    @Override
                    public void onComplete(final UploadResult result) {
                        if (null != result) {
                            routeStore.deleteRoute(route);
                            route.setAttributes(result.route.getAttributes());
                            route.setId(result.route.getId());
                            route.setDate(result.route.getDate());
                            route.setUploaded(true);

                            refreshList();

                            AssignDialogHelper.showAssignDialog(route, RouteListActivity.this, getApplication());
                        }
                    }
                }
        );
    }

    /**
     * Each result starts from a fresh read of the local store and appends the server routes. When
     * result is null, only the local routes are shown.
     */
    protected void loadRoutes() {
        RouteListTask routeListLoader = new RouteListTask((MyMovementApplication)getApplication()) {
            @Override
            public void onResult (int status, List<Route> result) {
                super.onResult(status, result);

                findViewById(R.id.loading_panel).setVisibility(View.GONE);

                List<Route> items = routeStore.getRoutes();
                if (null != result) items.addAll(result);

                routeAdapter.setItems(items);
                routeAdapter.notifyDataSetChanged();
            }
        };
        routeListLoader.execute();
    }

    /**
     * The route leaves the adapter only after a confirmed and successful delete. List.remove finds
     * it by equals.
     */
    protected void deleteRoute(final Route route) {
        AlertDialog.Builder confirmation = new AlertDialog.Builder(this);
        confirmation.setMessage(getString(R.string.dialog_route_delete_confirm))
                .setPositiveButton(R.string.dialog_button_delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        RouteDeleteDialog routeDelete = new RouteDeleteDialog();
                        routeDelete.delete(RouteListActivity.this, route, new RouteDeleteDialog.DeleteCallback() {
                            @Override
                            public void onDeleted(Boolean succeeded) {
                                if (succeeded) {
                                    routeAdapter.getItems().remove(route);
                                    routeAdapter.notifyDataSetChanged();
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
        // Request code 1 is the one used to open RouteActivity, which returns RESULT_OK after an
        // edit or a delete.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            loadRoutes();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The pressed row's position indexes the adapter's item list directly.
        Route route = routeAdapter.getItems().get(info.position);

        switch(item.getItemId()) {

            case R.id.action_share:
                // visibility 0 marks a private route
                if(route.hasVisibility(0)) {
                    showShareDialog(route);
                } else {
                    AppUtils.shareMovement(RouteListActivity.this, route);
                }
                break;

            case R.id.action_edit_visibility:
                showPrivacyDialog(route);
                break;

            case R.id.action_delete:
                deleteRoute(route);
                break;

            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_list);

        routeStore = ((MyMovementApplication)getApplication()).getStorage();

        // Each call creates a new RouteItemView and binds the route at position i to it.
        routeAdapter = new ItemAdapter<Route>(getApplicationContext()) {
            @Override
            public View getView(int i, View itemView, ViewGroup viewGroup) {
                Route item = itemAt(i);

                RouteItemView routeItemView = new RouteItemView(context);
                routeItemView.setRoute(item);

                return routeItemView;
            }
        };
        // Stored routes appear at once, before the server list arrives through loadRoutes.
        routeAdapter.setItems(routeStore.getRoutes());

        ListView listView = getListView();
        listView.setEmptyView(findViewById(R.id.empty_element));
        listView.setAdapter(routeAdapter);
        registerForContextMenu(listView);

        loadRoutes();
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        if(v.getId() == android.R.id.list) {
            // add entries for action that are allowed to those routes which man can edit
            getMenuInflater().inflate(R.menu.context_menu_list_owner, menu);

            Route route = routeAdapter.getItems().get(info.position);

            // Share and visibility are offered only for uploaded routes, so both are removed for
            // the rest.
            if(!route.isUploaded()) {
                menu.removeItem(R.id.action_share);
                menu.removeItem(R.id.action_edit_visibility);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_route_list, menu);
        return true;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        Route item = (Route)l.getItemAtPosition(position);

        // Uploaded routes open by server id. Local routes are uploaded in place instead of being
        // opened.
        if(true == item.isUploaded()) {
            Intent intent = new Intent(RouteListActivity.this, RouteActivity.class);
            intent.putExtra("routeId", item.getId());

            startActivityForResult(intent, 1);
        } else {
            // upload
            item.setPoints(routeStore.getPoints(item));
            copyRoute(item);
            v.setAlpha(1.0f);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Search opens its own screen, and the item still passes to the superclass.
        if (item.getItemId() == R.id.action_search) {
            startActivity(new Intent(this, SearchActivity.class));
        }

        return super.onOptionsItemSelected(item);
    }
}
