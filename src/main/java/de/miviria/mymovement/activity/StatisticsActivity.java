/*
 * Shows the signed-in user's statistics as a column of tiles. Each time the screen starts, onStart
 * reads a username and token from the default shared preferences. With a token, it stores them as
 * the application session and runs UserStatisticsTask, and populateStatistics turns an HTTP 200
 * result into tiles. Without a token, it starts AuthenticationActivity once and closes the screen
 * if it comes back still without one. The loader callbacks do no work: onCreateLoader returns null
 * and onLoadFinished only forwards to an empty onCursorLoaded.
 */
package de.miviria.mymovement.activity;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import de.miviria.movement.R;
import de.miviria.mymovement.MyMovementApplication;
import de.miviria.mymovement.StatFormatter;
import de.miviria.mymovement.model2.Place;
import de.miviria.mymovement.model.Credentials;
import de.miviria.mymovement.model.LabelSummary;
import de.miviria.mymovement.task.UserStatisticsTask;
import de.miviria.mymovement.view.BaseTile;
import de.miviria.mymovement.view.ListTile;

import java.net.HttpURLConnection;

public class StatisticsActivity extends Activity implements LoaderManager.LoaderCallbacks {

    /**
     * Set in onCreate and read in onStart, which runs after it.
     */
    protected SharedPreferences preferences = null;
    /**
     * Holds the stat tiles; every populate clears it before adding new ones.
     */
    protected ViewGroup detailsContainer;
    /**
     * Set once sign-in has been asked for, so that coming back from a cancelled sign-in leaves
     * this screen instead of asking again.
     */
    private boolean signInRequested = false;

    public void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
    }

    /**
     * Adds at most five tiles in a fixed order: distance, max height, duration, average speed, max
     * speed. An attribute the result lacks gets no tile, so a result with none of them leaves the
     * container empty.
     */
    private void populateStatistics(Place stats) {
        clearStatistics();

        if(stats.hasAttribute("distance"))
            addDetailView(createStatView(StatFormatter.formatStat("distance", stats.getAttribute("distance")), R.drawable.ic_info_map,R.color.yellow));
        if(stats.hasAttribute("maxHeight"))
            addDetailView(createStatView(StatFormatter.formatStat("maxHeight", stats.getAttribute("maxHeight")), R.drawable.ic_info_height, R.color.red));
        if(stats.hasAttribute("duration"))
            addDetailView(createStatView(StatFormatter.formatStat("duration", stats.getAttribute("duration")), R.drawable.ic_info_timing, R.color.grey));
        if(stats.hasAttribute("avgSpeed"))
            addDetailView(createStatView(StatFormatter.formatStat("avgSpeed", stats.getAttribute("avgSpeed")), R.mipmap.ic_info_speed_average, R.color.blue));
        if(stats.hasAttribute("maxSpeed"))
            addDetailView(createStatView(StatFormatter.formatStat("maxSpeed", stats.getAttribute("maxSpeed")), R.mipmap.ic_info_speed, R.color.orange));
    }

    /**
     * Runs on every start, so returning to the screen reloads the tiles, and the clear in
     * populateStatistics keeps them from piling up.
     */
    private void fetchStatistics() {
        new UserStatisticsTask((MyMovementApplication) getApplication()) {
            @Override
            public void onResult(int responseCode, Place stats) {
                super.onResult(responseCode, stats);
                // The loading panel is hidden for every response code, so a code other than 200 or
                // 404 leaves an empty screen with no message.
                findViewById(R.id.loading_panel).setVisibility(View.GONE);

                if (responseCode == HttpURLConnection.HTTP_NOT_FOUND)
                    Toast.makeText(StatisticsActivity.this.getApplicationContext(), R.string.toast_error_no_internet_connection, Toast.LENGTH_LONG).show();

                if (responseCode == HttpURLConnection.HTTP_OK)
                    StatisticsActivity.this.populateStatistics(stats);

            }
        }.execute();
    }

    public ListTile createStatView(String value, int drawable, int color) {
        // getColor turns the color resource id into an ARGB value, and that value, not the id, is
        // what LabelSummary receives.
        LabelSummary tileLabel = new LabelSummary(value, drawable, getResources().getColor(color));
        return new ListTile(this.getApplicationContext(), tileLabel);
    }

    public void clearStatistics()
    {
        detailsContainer.removeAllViewsInLayout();
    }

    public void addDetailView(BaseTile statistic) {
        detailsContainer.addView(statistic);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        setContentView(R.layout.activity_user_statistics);
        detailsContainer = (ViewGroup) findViewById(R.id.details_fragment);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No loader is created for any id.
        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onCursorLoaded(loader, (Cursor)data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onStart() {
        super.onStart();

        // Check if the user already has an access token.
        String username = preferences.getString("username", null);
        String token = preferences.getString("token", null);

        // The token is read afresh on each start, so a sign-in that stored one leads to the fetch
        // branch below.
        if (token == null && signInRequested) {
            finish();
        } else if (token == null) {
            signInRequested = true;
            Intent authintent = new Intent(this, AuthenticationActivity.class);
            // The outcome is judged when this screen starts again and re-reads the token from
            // preferences.
            startActivityForResult(authintent, 999);
        } else {
            // The username may still be null here; only the token decides this branch.
            Credentials credentials = new Credentials(username, token);
            ((MyMovementApplication) getApplication()).setSession(credentials);
            fetchStatistics();
        }
    }

}
