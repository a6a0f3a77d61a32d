/*
 * Lists the user's labels (Tours) from LabelListTask and opens one in LabelActivity with request
 * 2. When that activity returns RESULT_OK, the whole list is reloaded. New labels come from a text
 * dialog and LabelCreateTask. Share, visibility and delete actions come from each row's context
 * menu. The adapter's list is the only shared state: a load replaces it, a create appends to it,
 * and a delete removes from it.
 */
package de.miviria.mymovement.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import de.miviria.movement.R;
import de.miviria.mymovement.AppUtils;
import de.miviria.mymovement.MyMovementApplication;
import de.miviria.mymovement.adapter.ItemAdapter;
import de.miviria.mymovement.model2.Tour;
import de.miviria.mymovement.dialog.LabelDeleteDialog;
import de.miviria.mymovement.dialog2.TextInputDialog;
import de.miviria.mymovement.task.LabelCreateTask;
import de.miviria.mymovement.task.LabelListTask;
import de.miviria.mymovement.view.LabelItemView;

import java.net.HttpURLConnection;
import java.util.List;

public class LabelListActivity extends RouteActionActivity {
	
	protected ItemAdapter<Tour> labelAdapter;
	
	/**
	 * The dialog's listener starts the create task with the current session and the entered name.
	 * onPostExecute hands the result to handleCreated.
	 */
	protected void createLabel() {
		final TextInputDialog dialog = new TextInputDialog();
		dialog.setListener(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface di, int i) {
				MyMovementApplication app = (MyMovementApplication) getApplication();
				LabelCreateTask task = new LabelCreateTask(app.getSession(), dialog.getInputText()) {
					protected void handleCreated(Tour label) {
						super.onPostExecute(label);
						Toast toast;
						// A null label means the create failed. On success the label is appended
						// to the end of the list, without reloading from the server.
						if(label != null) {
							toast = Toast.makeText(getApplicationContext(), R.string.toast_label_create_success, Toast.LENGTH_SHORT);
							labelAdapter.getItems().add(label);
							labelAdapter.notifyDataSetChanged();
						} else {
							toast = Toast.makeText(getApplicationContext(), R.string.toast_label_create_failed, Toast.LENGTH_SHORT);
						}
						toast.show();
					}
					
					@Override
					protected void onPostExecute(Tour label) {
						handleCreated(label);
					}
				};
				task.execute();
			}
		});
		dialog.show(getFragmentManager(), null);
	}

	/**
	 * The label is removed from the list only when the delete callback reports success. Cancel
	 * leaves everything as it is.
	 */
	protected void confirmDeleteLabel(final Tour label) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.dialog_label_delete_confirm)).setPositiveButton(R.string.dialog_button_delete,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						new LabelDeleteDialog().delete(LabelListActivity.this, label, new LabelDeleteDialog.DeleteCallback() {
							
							@Override
							public void onDeleted(Boolean success) {
								if (true == success) {
									labelAdapter.getItems().remove(label);
									labelAdapter.notifyDataSetChanged();
								}
							}
						});
					}
				}).setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				;
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Hides the loading panel whatever the status. Only 200 replaces the adapter's items. Any
	 * other status leaves the current list and shows no message.
	 */
	protected void loadLabels() {
		MyMovementApplication app = (MyMovementApplication) getApplication();
		LabelListTask labelTask = new LabelListTask(app) {
			@Override
			public void onResult(int status, final List<Tour> labels) {
				super.onResult(status, labels);
				findViewById(R.id.loading_panel).setVisibility(View.GONE);
				
				if (status == HttpURLConnection.HTTP_OK) {
					labelAdapter.setItems(labels);
					labelAdapter.notifyDataSetChanged();
				}
			}
		};
		labelTask.execute();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Request 2 comes from onListItemClick. LabelActivity returns RESULT_OK after edits or
    	// after deleting the label, so a full reload picks up either.
    	if(requestCode == 2 && resultCode == RESULT_OK) {
    		loadLabels();
    	}
    }
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// info.position indexes the adapter's items, which back the ListView rows.
		final Tour label = labelAdapter.getItems().get(info.position);

		switch (item.getItemId()) {
			// Labels of visibility 0 go through the share dialog. Others are shared at once.
			case R.id.action_share:
				// Labels of visibility 0 go through the share dialog first; others are shared at
				// once.
				if(label.hasVisibility(0)) {
					showShareDialog(label);
				} else {
					AppUtils.shareLabel(this, label);
				}
				return true;
			case R.id.action_edit_visibility:
				showPrivacyDialog(label);
				return true;
			case R.id.action_delete:
				confirmDeleteLabel(label);
				return true;
			default:
				return super.onContextItemSelected(item);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_label_list);
		
		// A new LabelItemView is built for each row, ignoring the recycled view.
		labelAdapter = new ItemAdapter<Tour>(getApplicationContext()) {
		    public View getView(int pos, View view, ViewGroup parent) {
		        Tour label = itemAt(pos);
		        LabelItemView labelView = new LabelItemView(context);
		        labelView.setLabel(label);
		        return labelView;
		    }
		};
		
		ListView listView = getListView();
		listView.setEmptyView(findViewById(R.id.empty_element));
		listView.setAdapter(labelAdapter);
		registerForContextMenu(listView);
		
		// The first load starts right after the adapter is attached, so results have a list to
		// fill.
		loadLabels();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Every row gets the owner menu, with no per-label check, unlike the per-route check in
		// LabelActivity.
		if(v.getId() == android.R.id.list) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.context_menu_list_owner, menu);
		}
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_label_list, menu);
        return true;
    }
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Tour label = (Tour) l.getItemAtPosition(position);
		Intent intent = new Intent(this, LabelActivity.class);
		intent.putExtra("labelId", label.getId());
		startActivityForResult(intent, 2);
		// Resets the clicked row's alpha to fully opaque.
		v.setAlpha(1);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Only add-label is handled here. All items still pass to super.
		switch (id) {
		case R.id.action_add_label:
			createLabel();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
