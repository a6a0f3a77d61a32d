/*
 * Shows one label, a Tour fetched by id: its statistics as tiles in the info bar, its photos as
 * thumbnail tiles in the image list, and its routes in a list. onCreate takes the id from a VIEW
 * intent's URI path or from the "labelId" extra. It then either starts authentication (request
 * 999) or builds the session from stored preferences and calls loadLabel. A successful load goes
 * through applyLabel, which fills the title, menu, route list and tiles. Every edit, share or OK
 * result from a route screen sets the changed flag, so back and up navigation return RESULT_OK to
 * the caller.
 */
package de.miviria.mymovement.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import de.miviria.movement.R;
import de.miviria.mymovement.AppUtils;
import de.miviria.mymovement.MyMovementApplication;
import de.miviria.mymovement.StatFormatter;
import de.miviria.mymovement.adapter.ItemAdapter;
import de.miviria.mymovement.model2.Route;
import de.miviria.mymovement.model2.Tour;
import de.miviria.mymovement.model2.Transport;
import de.miviria.mymovement.model2.TransportMode;
import de.miviria.mymovement.dialog.LabelDeleteDialog;
import de.miviria.mymovement.dialog.LabelUpdateDialog;
import de.miviria.mymovement.dialog.RouteDeleteDialog;
import de.miviria.mymovement.dialog2.SingleChoiceDialog;
import de.miviria.mymovement.model.Credentials;
import de.miviria.mymovement.model.LabelSummary;
import de.miviria.mymovement.task.LabelDetailsTask;
import de.miviria.mymovement.view.BaseTile;
import de.miviria.mymovement.view.DetailsTile;
import de.miviria.mymovement.view.ImageTile;
import de.miviria.mymovement.view.RouteItemView;
import de.miviria.mymovement.view.ThumbnailTile;

import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.List;

public class LabelActivity extends RouteActionActivity {

	/**
	 * Never reset once set, so a single change is enough for onBackPressed and up navigation to
	 * report RESULT_OK.
	 */
	private boolean changed = false;
	private ViewGroup imageList;
	/**
	 * Null until the first successful load. onPrepareOptionsMenu shows no items while it is null,
	 * and the menu handlers use it without a check.
	 */
	protected Tour label;
	/**
	 * Kept from onCreate so that a successful authentication result (request 999) can load the
	 * same label.
	 */
	protected String labelId;
	protected ViewGroup infoBar;
	protected ItemAdapter<Route> routeAdapter;
	protected SharedPreferences preferences = null;

	/**
	 * color is a resource id, resolved to a color value through getColor before the summary is
	 * built.
	 */
	public DetailsTile createInfoView(String stat, int iconId, int color) {
		LabelSummary summary = new LabelSummary(stat, iconId, getResources()
				.getColor(color));
		return new DetailsTile(getApplicationContext(), summary);
	}

	public ThumbnailTile createImageView(final Transport transport) {

		// A null photo still yields a tile, but one without a click handler.
		final ThumbnailTile tile = new ThumbnailTile(getApplicationContext(),
				(TransportMode) transport);
		if (transport != null) {
			tile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AppUtils.viewImage(LabelActivity.this,
							(TransportMode) transport);
				}
			});
		}
		return tile;

	}

	/**
	 * Called at the start of showLabelInfo, so a reload after a route change replaces the tiles
	 * instead of adding a second set.
	 */
	public void clearViews() {
		infoBar.removeAllViewsInLayout();
		imageList.removeAllViewsInLayout();
	}

	/**
	 * Reads five attributes by name and formats each with the same key through StatFormatter. The
	 * stat tiles are added to the info bar in a fixed order: distance, max height, duration,
	 * average speed, max speed.
	 */
	protected void showLabelInfo(Tour tour) {
		clearViews();
		Object distance = tour.getAttribute("distance");
		Object maxHeight = tour.getAttribute("maxHeight");
		Object duration = tour.getAttribute("duration");
		Object avgSpeed = tour.getAttribute("avgSpeed");
		Object maxSpeed = tour.getAttribute("maxSpeed");

		addToLayout(createInfoView(StatFormatter.formatStat("distance", distance), R.drawable.ic_info_map, R.color.yellow));
		addToLayout(createInfoView(StatFormatter.formatStat("maxHeight", maxHeight), R.drawable.ic_info_height, R.color.red));
		addToLayout(createInfoView(StatFormatter.formatStat("duration", duration), R.drawable.ic_info_timing, R.color.grey));
		addToLayout(createInfoView(StatFormatter.formatStat("avgSpeed", avgSpeed), R.mipmap.ic_info_speed_average, R.color.blue));
		addToLayout(createInfoView(StatFormatter.formatStat("maxSpeed", maxSpeed), R.mipmap.ic_info_speed, R.color.orange));

		// addItemView places each tile by type: DetailsTile into the info bar, any other tile into
		// the image list.
		for (Transport image : tour.getImages()) {
			addItemView(createImageView(image));
		}

		// Up to 8 photos (two rows of four) the info layout shrinks to its content. With more,
		// it keeps the height set in the layout file.
		if (tour.getImages().size() <= 8) {
			View info = findViewById(R.id.info_layout);
			info.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}

		// pad the last row with empty tiles
		if (this.getApplication().getResources()
				.getBoolean(R.bool.need_to_fill)
				&& tour.getImages().size() % 4 > 0) {
			// Fills the last row of four with blank tiles. With 6 photos, 6 % 4 = 2, so 4 - 2
			// = 2 blank tiles are added. The % 4 > 0 guard keeps a full row from getting 4 extra
			// tiles.
			int overhead = 4 - tour.getImages().size() % 4;
			for (int i = 0; i < overhead; i++) {
				addItemView(new ImageTile(getApplicationContext()));
			}
		}
	}

	/**
	 * Asks for confirmation first. The route leaves the list only when the delete callback reports
	 * success, and cancel does nothing.
	 */
	protected void confirmDeleteRoute(final Route route) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.dialog_route_delete_confirm))
				.setPositiveButton(R.string.dialog_button_delete,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								new RouteDeleteDialog().delete(LabelActivity.this, route, new RouteDeleteDialog.DeleteCallback() {

									@Override
									public void onDeleted(Boolean success) {
										if (true == success) {
											// Removing from the adapter's own list and then
											// notifying updates the row without reloading the
											// label from the server.
											routeAdapter.getItems().remove(route);
											routeAdapter.notifyDataSetChanged();
										}
									}
								});
							}
						})
				.setNegativeButton(R.string.dialog_button_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								;
							}
						});
		builder.create().show();
	}

	/**
	 * Always adds to the info bar, whatever the tile type, unlike addItemView.
	 */
	public void addToLayout(BaseTile view) {
		infoBar.addView(view);
	}

	/**
	 * Runs LabelDetailsTask for the id. The loading panel is hidden whatever the status. 404 shows
	 * a toast, and only 200 fills the screen. Any other status leaves the screen empty and shows
	 * no message.
	 */
	public void loadLabel(final String id) {
		MyMovementApplication app = (MyMovementApplication) getApplication();
		LabelDetailsTask task = new LabelDetailsTask(app, id) {
			@Override
			public void onResult(int status, final Tour label) {
				super.onResult(status, label);
				findViewById(R.id.loading_panel).setVisibility(View.GONE);
				if (status == HttpURLConnection.HTTP_NOT_FOUND) {
					Toast.makeText(getApplicationContext(),
							R.string.toast_label_not_found, Toast.LENGTH_LONG)
							.show();
				}

				if (status == HttpURLConnection.HTTP_OK) {
					applyLabel(label);
				}
			}
		};
		task.execute();
	}

	/**
	 * label is assigned before invalidateOptionsMenu, so onPrepareOptionsMenu sees the loaded
	 * label and inflates the owner or viewer menu.
	 */
	protected void applyLabel(final Tour label) {
		this.label = label;
		invalidateOptionsMenu();
		setTitle(label.getName());
		// Replaces the route list with the label's routes. This covers the reload after returning
		// from RouteActivity too.
		routeAdapter.setItems(label.getRoutes());
		routeAdapter.notifyDataSetChanged();
		showLabelInfo(label);
	}

	/**
	 * DetailsTile goes to the info bar. Thumbnails and the blank ImageTile padding go to the image
	 * list.
	 */
	public void addItemView(BaseTile view) {
		if (view instanceof DetailsTile) {
			infoBar.addView(view);
		} else {
			imageList.addView(view);
		}
	}

	/**
	 * On a reported success the activity sets RESULT_OK and finishes, so the caller can refresh.
	 * On failure the screen stays open.
	 */
	protected void confirmDeleteLabel(final Tour label) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.dialog_route_delete_confirm))
				.setPositiveButton(R.string.dialog_button_delete,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								new LabelDeleteDialog().delete(LabelActivity.this, label, new LabelDeleteDialog.DeleteCallback() {

									@Override
									public void onDeleted(Boolean success) {
										if (true == success) {
											LabelActivity.this.setResult(RESULT_OK);
											LabelActivity.this.finish();
										}
									}
								});

							}
						})
				.setNegativeButton(R.string.dialog_button_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								;
							}
						});
		builder.create().show();
	}

	/**
	 * Both choices come from string resources. The selected choice is applied to the label object
	 * before the update is sent. The update runs without a callback, so the screen does not wait
	 * for the result.
	 */
	protected void editVisibility(final Tour label) {
		final String types[] = { getString(R.string.privacy_visibility_private),
				getString(R.string.privacy_visibility_public) };
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice,
				Arrays.asList(types));
		SingleChoiceDialog dialog = new SingleChoiceDialog();
		dialog.setAdapter(arrayAdapter);
		// Visibility 0 preselects the first entry; any other visibility preselects the second.
		// Choosing the second entry stores visibility 2, anything else stores visibility 0.
		if (label.hasVisibility(0)) {
			dialog.selectByLabel(types[0]);
		} else {
			dialog.selectByLabel(types[1]);
		}
		dialog.setCallback(new SingleChoiceDialog.ChoiceCallback() {

			@Override
			public void onSelected(DialogInterface dialog, Object item) {
				if (item.toString() == types[1]) {
					label.setVisibility(2);
				} else {
					label.setVisibility(0);
				}
				// Set before the update runs, so the caller is told to refresh even if the server
				// update fails.
				changed = true;				
				new LabelUpdateDialog().update(LabelActivity.this, label);
			}
		});
		dialog.show(getFragmentManager(), null);
	}

	/**
	 * Opens a text dialog prefilled with the current name. The name is set on the label object at
	 * once, but the screen title changes only when the update reports success.
	 */
	protected void editLabelName(final Tour label) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View view_dialog = inflater
				.inflate(R.layout.dialog_text_input, null);
		final EditText input = (EditText) view_dialog
				.findViewById(R.id.editText);
		input.setText(label.getName());

		builder.setTitle(getString(R.string.dialog_title_route_update))
				.setView(view_dialog)
				.setPositiveButton(R.string.dialog_button_save,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								label.setName(input.getText().toString());
								// Marked changed before the update's outcome is known.
								changed = true;
								new LabelUpdateDialog().update(LabelActivity.this,
										label, new LabelUpdateDialog.UpdateCallback() {

											@Override
											public void onUpdated(Boolean success) {
												if (true == success) {
													LabelActivity.this.setTitle(label
															.getName());
												}
											}
										});
							}
						})
				.setNegativeButton(R.string.dialog_button_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
		builder.create().show();

	}

	/**
	 * Confirm dialog used only for labels of visibility 0, as called from onOptionsItemSelected.
	 */
	protected void shareLabel(final Tour label) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.dialog_share_route_description))
				.setPositiveButton(R.string.dialog_button_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Sharing first switches the label to visibility 2, the value
								// chosen for the second visibility entry. The share starts only
								// after the update reports success.
								label.setVisibility(2);
								changed = true;
								new LabelUpdateDialog().update(LabelActivity.this, label, new LabelUpdateDialog.UpdateCallback() {

									@Override
									public void onUpdated(Boolean success) {
										if (success) {
											AppUtils.shareLabel(
													LabelActivity.this, label);
										}
									}
								});
							}
						})
				.setNegativeButton(R.string.dialog_button_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								;
							}
						});
		builder.create().show();
	}

	/**
	 * Request 999 is authentication: cancel closes the screen, and OK loads the stored labelId.
	 * Request 1 is RouteActivity: OK reloads the label and marks the screen changed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 999) {
			if (resultCode == RESULT_CANCELED) {
				finish();
			}
			if (resultCode == RESULT_OK) {
				loadLabel(labelId);
			}
		}
		if (requestCode == 1 && resultCode == RESULT_OK) {
			loadLabel(label.getId());
			changed = true;
		}
	}

	/**
	 * With no change the result keeps its default, so the caller has nothing to reload.
	 */
	@Override
	public void onBackPressed() {

		if (true == changed) {
			setResult(RESULT_OK);			
		}
		finish();
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.position indexes the adapter's list, which is the list backing the ListView rows.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		final Route route = routeAdapter.getItems().get(info.position);

		switch (item.getItemId()) {
		case R.id.action_share:
			// Routes of visibility 0 go through the share dialog first; others are shared directly.
			if (route.hasVisibility(0)) {
				showShareDialog(route);
			} else {
				AppUtils.shareMovement(this, route);
			}
			return true;
		case R.id.action_edit_visibility:
			showPrivacyDialog(route);
			return true;
		case R.id.action_delete:
			confirmDeleteRoute(route);
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	/**
	 * Sets up preferences, layout, the label id, the route list with its context menu, and the
	 * session, then starts the first load.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        setContentView(R.layout.activity_label);
        
        imageList = (ViewGroup) findViewById(R.id.image_list);
        
        Intent intent = getIntent();
        
		// For a VIEW intent the id is the last path segment, for paths of three or four segments.
		// For example, /a/b/ID gives segments.get(2) = ID. Any other segment count leaves labelId
		// null.
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			Uri labelUri = intent.getData();
			List<String> segments = labelUri.getPathSegments();				
			if(segments.size() == 3) {
				labelId = segments.get(2);
			}
			if(segments.size() == 4) {
				labelId = segments.get(3);
			}
		} else {
			labelId = intent.getStringExtra("labelId");
		}
        
        infoBar = (ViewGroup) findViewById(R.id.info_bar);
        // Builds a new RouteItemView for every row and ignores the recycled view passed in. Route
        // visibility is hidden in these rows.
        routeAdapter = new ItemAdapter<Route>(getApplicationContext()) {
            public View getView(int pos, View view, ViewGroup parent) {
                Route route = itemAt(pos);
                RouteItemView routeView = new RouteItemView(context);
                routeView.setShowVisiblity(false);
                routeView.setRoute(route);
                return routeView;
            }
        };
        ListView listView = getListView();
		listView.setEmptyView(findViewById(R.id.empty_element));
		listView.setAdapter(routeAdapter);
		// Needed for onCreateContextMenu and onContextItemSelected to fire on long presses of
		// route rows.
		registerForContextMenu(listView);
        
		// Only the token decides whether to authenticate. The username is passed into the
		// credentials as stored, even if it is null.
		String token = preferences.getString("token", null);
		String username = preferences.getString("username", null);
	
		// With no stored token, loading waits until AuthenticationActivity returns RESULT_OK to
		// onActivityResult.
		if(token == null) {
			Intent auth = new Intent(this, AuthenticationActivity.class);
			startActivityForResult(auth, 999);
		} else {			
			MyMovementApplication app = (MyMovementApplication)this.getApplication();
			Credentials credentials = new Credentials(username, token);
			app.setSession(credentials);	        	  			
			loadLabel(labelId);
		}
    }
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The menu is built only for the route list. Other views get no items here.
		if (v.getId() == android.R.id.list) {
			Route route = routeAdapter.getItems().get(info.position);

			// Editable routes get the owner menu with edit and delete; the rest get the viewer
			// menu.
			if (route.isEditable()) {
				MenuInflater inflater = getMenuInflater();
				inflater.inflate(R.menu.context_menu_list_owner, menu);
			} else {
				MenuInflater inflater = getMenuInflater();
				inflater.inflate(R.menu.context_menu_list_viewer, menu);
			}
		}
	}
	
	/**
	 * Inflates nothing here. The items depend on the loaded label and are built in
	 * onPrepareOptionsMenu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Request code 1 lets onActivityResult reload the label when the route screen reports a
		// change.
		Route route = (Route) l.getItemAtPosition(position);
		Intent intent = new Intent(this, RouteActivity.class);
		intent.putExtra("routeId", route.getId());
		startActivityForResult(intent, 1);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
    	// Up navigation sets RESULT_OK when changed, the same as onBackPressed, then returns at
    	// once.
    	if (id == android.R.id.home) {
    		if(true == changed) {
    			setResult(RESULT_OK);
    		}
    		NavUtils.navigateUpFromSameTask(this);
    		return true;
    	}
		// After any of these actions the method still returns super's result.
		if (id == R.id.action_share) {
			// A label of visibility 0 goes through a confirm dialog that sets visibility 2 before
			// sharing. Any other visibility is shared at once.
			if (label.hasVisibility(0)) {
				shareLabel(label);
			} else {
				AppUtils.shareLabel(this, label);
			}
		}
		if (id == R.id.action_edit_visibility) {
			editVisibility(label);
		}
		if (id == R.id.action_edit_route) {
			editLabelName(label);
		}
		if (id == R.id.action_delete) {
			confirmDeleteLabel(label);
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Cleared on every call, so switching between the owner and viewer menus after a reload
		// does not stack both menus.
		menu.clear();

		if (label != null) {
			// AppUtils.canEdit decides, with the "edit" key, whether the owner menu with edit
			// actions is shown.
			if (AppUtils.canEdit("edit", label)) {
				MenuInflater inflater = getMenuInflater();
				inflater.inflate(R.menu.menu_label_owner, menu);
			} else {
				MenuInflater inflater = getMenuInflater();
				inflater.inflate(R.menu.menu_label_viewer, menu);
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
