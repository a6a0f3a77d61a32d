/*
 * Runs the launcher screen. It starts and binds LocationService, and redraws the button label and
 * the map page each time the service signals through the handler or the binding comes up. Without
 * a stored token it starts the sign-in screen for a result and closes if that is cancelled.
 * Otherwise it restores the session from the default shared preferences. The options menu saves
 * the recorded route locally or opens the other screens.
 */
package de.miviria.mymovement.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import de.miviria.movement.R;
import de.miviria.mymovement.MyMovementApplication;
import de.miviria.mymovement.bridge.JsRouteBridge;
import de.miviria.mymovement.dialog2.UploadDialog;
import de.miviria.mymovement.model.Credentials;
import de.miviria.mymovement.model2.Route;
import de.miviria.mymovement.service.LocationService;

/**
 * The launcher: records the current route through LocationService and shows it on the map page.
 */
public class MainActivity extends Activity {

    /**
     * Stays null until onServiceConnected runs, and returns to null when the connection drops.
     */
    protected LocationService locationService = null;
    protected WebView mapView;
    protected Button loggingButton;

    /**
     * LocationService sends a message on every accepted fix and state change.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            refresh();
        }
    };

    protected ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder comes from the service in this same process, so its concrete type can be
            // cast to reach the service object.
            locationService = ((LocationService.LocationBinder) binder).getService();
            // Registers the handler so the service's later messages reach this screen.
            locationService.setHandler(handler);
            refresh();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            locationService = null;
        }
    };

    /**
     * Public so that other objects holding this activity, such as the JavaScript bridge it is
     * given, can reach the recording.
     */
    public LocationService getLocationService() {
        return locationService;
    }

    /**
     * Brings the button label in line with the recording state. It then makes the page run its
     * show() function, which can ask the bridge for the current route.
     */
    protected void refresh() {
        if (locationService.isRecording()) {
            loggingButton.setText(R.string.activity_main_button_logging_stop);
        } else {
            loggingButton.setText(R.string.activity_main_button_logging_start);
        }
        mapView.loadUrl("javascript:show()");
    }

    /**
     * Stores the current route on the device under the chosen name and transports, then starts a
     * new one.
     */
    protected void saveRoute() {
        final UploadDialog dialog = new UploadDialog();
        dialog.setListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Runs only when the dialog's button is pressed. It marks the recorded route as
                // non-temporary, then stores it on the device. The service then starts a fresh
                // route, so the saved one is not recorded into further.
                Route route = locationService.getRoute();
                route.setName(dialog.getInputText());
                route.setTransports(dialog.getSelectedTransports());
                route.setTemporary(false);
                ((MyMovementApplication) getApplication()).getStorage().saveRoute(route);
                locationService.resetRoute();
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mapView = (WebView) findViewById(R.id.map_view);
        mapView.getSettings().setJavaScriptEnabled(true);
        // Scripts on the loaded page reach the bridge under the global name "Android". This only
        // works because JavaScript is enabled on the line above.
        mapView.addJavascriptInterface(new JsRouteBridge(this), "Android");
        mapView.loadUrl("https://www.routes.example/route/view");

        loggingButton = (Button) findViewById(R.id.button_logging);
        loggingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same button toggles recording. The label changes later, when the service's
                // message arrives and triggers refresh.
                if (locationService.isRecording()) {
                    locationService.stopRecording();
                } else {
                    locationService.startRecording();
                }
            }
        });

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String token = prefs.getString("token", null);
        // A stored token means an earlier sign-in. It is turned back into the session without
        // contacting the server. Request code 999 is the one onActivityResult checks.
        if (token == null) {
            startActivityForResult(new Intent(this, AuthenticationActivity.class), 999);
        } else {
            ((MyMovementApplication) getApplication()).setSession(new Credentials(prefs.getString("username", null), token));
        }

        Intent service = new Intent(this, LocationService.class);
        // Starting the service as well as binding it keeps it running after the unbind in
        // onDestroy, so recording can go on without this screen.
        startService(service);
        bindService(service, connection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // Undoes the bind from onCreate. Only the binding is dropped; the started service keeps
        // running.
        unbindService(connection);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Backing out of sign-in leaves the app, since the launcher is not usable without a login.
        if (requestCode == 999 && resultCode == RESULT_CANCELED) {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                saveRoute();
                return true;
            case R.id.action_routes:
                startActivity(new Intent(this, RouteListActivity.class));
                return true;
            case R.id.action_labels:
                startActivity(new Intent(this, LabelListActivity.class));
                return true;
            case R.id.action_statistics:
                startActivity(new Intent(this, StatisticsActivity.class));
                return true;
            case R.id.action_upload:
                startActivity(new Intent(this, UploadActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
