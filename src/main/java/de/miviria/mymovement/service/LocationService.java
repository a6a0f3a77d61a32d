package de.miviria.mymovement.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import de.miviria.movement.R;
import de.miviria.mymovement.AppUtils;
import de.miviria.mymovement.activity.MainActivity;
import de.miviria.mymovement.database.MovementDatabase;
import de.miviria.mymovement.model2.Route;
import de.miviria.mymovement.model2.TrackPoint;

import java.util.List;

/**
 * The class that takes care of the GPS
 * 
 */
public class LocationService extends Service {

    /**
     * The binder class
     *
     */
    public class LocationBinder extends Binder {
        public LocationService getService() {
            return LocationService.this;
        }
    }

    /**
     * Actual handler object, used for sending messages to the
     * main thread.
     */
    protected Handler handler;

    /**
     * Current route object, of type Route.
     */
    protected Route route;

    /**
     * Persistence layer.
     */
    protected MovementDatabase store;

    /**
     * Instance of the LocationManager
     */
    protected LocationManager locationManager;

    /**
     * Recording state.
     */
    protected Boolean recording = false;

    /**
     * Last accepted location point, used for filtering new points.
     */
    protected Location lastLocation = null;

    /**
     * Current gps state.
     */
    protected boolean locationEnabled = true;

    /**
     * This is the object that receives interactions from clients.
     */
    private final IBinder binder = new LocationBinder();

    /**
     * The location listener
     */
    protected LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Speed is in m/s and accuracy in meters. Below 50 m/s a fix must be within 15 m;
            // faster fixes may be up to 35 m, as checked next.
            if ((location.getAccuracy() > 15.0f) && (location.getSpeed() < 50f)) {
                // inaccurate location... skip it
                return;
            }

            // Hard limit for every speed.
            if (location.getAccuracy() > 35.0f) {
                // inaccurate location... skip it!
                return;
            }

            // A fix without speed is kept only if it lies 5 to 40 m from the last accepted fix.
            // Closer counts as standing still, farther as a jump. The first fix, with lastLocation
            // null, skips this test.
            if ((location.getSpeed() <= 0.0f) && (lastLocation != null)) {
                // possible false location... no move, no point!
                if ((AppUtils.distanceMeters(location, lastLocation) > 40.0)
                        || (AppUtils.distanceMeters(location, lastLocation) < 5.0)) {
                    return;
                }
            }

            TrackPoint point = new TrackPoint(location);

            route.addPoint(point);

            // Persists each time the point count reaches a multiple of 30, e.g. at 30, 60, 90.
            // Points added since then are saved by stopRecording or onDestroy.
            if ((route.getPoints().size() % 30) == 0) {
                saveRoute();
            }

            notifyHandler();

            // Only accepted fixes become the reference, so rejected ones never move the distance
            // test.
            lastLocation = location;
        }

        @Override
        public void onProviderDisabled(String provider) {
            locationEnabled = false;
            refreshState();
        }

        @Override
        public void onProviderEnabled(String provider) {
            locationEnabled = true;
            refreshState();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * When binding to the service, we return the binder giving access
     * to this service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    /**
     * Sends an update message to the handler of the main thread.
     */
    private void notifyHandler() {
        // setHandler must have been called before any point is accepted or the provider state
        // changes. Message 1 carries no data.
        handler.sendEmptyMessage(1);
    }

    /**
     * "Destructor" of the Service
     */
    @Override
    public void onDestroy() {
        // Updates are removed first so no point is added after the final save.
        locationManager.removeUpdates(locationListener);
        saveRoute();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("LocationService", "Received start id " + startId + ": " + intent);

        // The instanceof test also rejects null, which a sticky service receives when the system
        // restarts it.
        if (intent instanceof Intent) {
            if (intent.getAction() != null) {
                if (intent.getAction().equals("de.miviria.mymovement.notification.action.record")) {
                    this.startRecording();
                }

                if (intent.getAction().equals("de.miviria.mymovement.notification.action.pause")) {
                    this.stopRecording();
                }
            }
        }

        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // we save the route on database
        store.saveRoute(this.route);
        // Returning true makes the system call onRebind when clients bind again.
        return true;
    }

    /**
     * Method for refreshing the state
     */
    private void refreshState() {
        this.notifyHandler();
        this.showNotification();
    }

    /**
     * Shows / updates the service notification
     */
    private void showNotification() {
        // Pending intent definition
        PendingIntent intent = PendingIntent.getActivity(
                this,
                0,
                new Intent(
                        this,
                        MainActivity.class
                ),
                0
            );

        // Build the notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
            .setContentTitle("MyMovement")
            .setContentIntent(intent)
            .setOngoing(false)
            .setAutoCancel(true);

        // The provider warning takes precedence over the recording state.
        if (!this.isLocationEnabled()) {
            builder.setSmallIcon(R.drawable.ic_stat_warning)
                    .setContentText(getString(R.string.notification_message_tracking_warning));
        } else {
            if (this.isRecording()) {
                builder.setSmallIcon(R.drawable.ic_stat_default)
                        .setContentText(getString(R.string.notification_message_tracking_in_progress));
            } else {
                builder.setSmallIcon(R.drawable.ic_stat_default)
                        .setContentText(getString(R.string.notification_message_tracking_disabled));
            }
        }

        // The button offers the opposite of the current state, and its intent comes back through
        // onStartCommand.
        if (this.recording) {
            Intent pausIntent = new Intent(this, LocationService.class);
            pausIntent.setAction("de.miviria.mymovement.notification.action.pause");
            PendingIntent pPausIntent = PendingIntent.getService(this, 100, pausIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.addAction(R.drawable.ic_action_pause, getBaseContext().getText(R.string.activity_main_button_logging_stop), pPausIntent);
        } else {
            Intent recoredIntent = new Intent(this, LocationService.class);
            recoredIntent.setAction("de.miviria.mymovement.notification.action.record");
            PendingIntent pRecordIntent = PendingIntent.getService(this, 100, recoredIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.addAction(R.drawable.ic_action_record, getBaseContext().getText(R.string.activity_main_button_logging_start), pRecordIntent);
        }

        // Run as foreground service
        startForeground(111, builder.build());
    }

    /**
     * The onCreate method
     */
    @Override
    public void onCreate() {
        super.onCreate();
        this.locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        this.store = new MovementDatabase(this.getApplicationContext());
        // Continues the route stored in the database rather than starting an empty one.
        this.route = this.store.getCurrentRoute();
    }

    /**
     * Marks the LocationService as "active" / "running"
     */
    public void startRecording() {
        this.recording = true;

        // Clearing first leaves a single registration when recording is started repeatedly. 2000
        // ms is the minimum interval. With a 0 m minimum distance, all distance filtering happens
        // in the listener.
        this.locationManager.removeUpdates(locationListener);
        this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, locationListener);

        this.refreshState();
    }

    /**
     * sets the message handler object
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Stops recording and removes the location updates
     */
    public void stopRecording() {
        // Updates are removed before saving so no point arrives after the save.
        this.locationManager.removeUpdates(locationListener);
        this.recording = false;

        this.refreshState();
        this.saveRoute();
    }

    /**
     * Checks if the LocationService is running / active
     */
    public boolean isRecording() {
        return this.recording;
    }

    /**
     * Get the points of the current route
     */
    public List<TrackPoint> getRoutePoints() {
        return this.route.getPoints();
    }

    /**
     * Get the current route
     * @return Route
     */
    public Route getRoute() {
        return this.route;
    }

    /**
     * Function for saving the current route
     */
    public void saveRoute() {
        this.store.saveRoute(this.route);
    }

    /**
     * Starts a new route and stops recording.
     */
    public void resetRoute() {
        this.route = this.store.getCurrentRoute(true);
        // Cleared so the first fix of the new route is not distance-checked against the old one.
        this.lastLocation = null;
        // This also saves the new route and refreshes the notification.
        this.stopRecording();
    }

    /**
     * Checks if the location services / gps is available
     */
    public boolean isLocationEnabled() {
        return this.locationEnabled;
    }

}
