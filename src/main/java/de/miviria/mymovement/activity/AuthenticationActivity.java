/*
 * Runs the sign-in screen. Either button starts a background login task, and both tasks report to
 * signedIn. On a null result, signedIn shows a failure toast and keeps the screen open. On a
 * non-null result, it stores the user name and token in the default shared preferences, gives the
 * credentials to the application as its session, and finishes with RESULT_OK.
 */
package de.miviria.mymovement.activity;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.AccessToken;

import de.miviria.movement.R;
import de.miviria.mymovement.MyMovementApplication;
import de.miviria.mymovement.model.Credentials;
import de.miviria.mymovement.task.FacebookLoginTask;
import de.miviria.mymovement.task.LoginTask;

/**
 * Signs in with user name and password or with Facebook, stores the login and returns RESULT_OK.
 * Back leaves it with RESULT_CANCELED.
 */
public class AuthenticationActivity extends Activity {

    /**
     * Both login paths end here. A null credentials object covers a rejected login and a missing
     * Facebook token alike.
     */
    protected void signedIn(Credentials credentials) {
        if (credentials == null) {
            // On failure nothing is stored and the screen stays open, so the user can simply try
            // again.
            Toast.makeText(getApplicationContext(), R.string.toast_login_failed, Toast.LENGTH_LONG).show();
            return;
        }
        // The launcher reads "token" and "username" from the default shared preferences on start.
        // commit writes them at once, before the screen finishes.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                .putString("username", credentials.getUsername())
                .putString("token", credentials.getToken())
                .commit();
        ((MyMovementApplication) getApplication()).setSession(credentials);
        // The result code tells the launcher, which started this screen for a result, that a login
        // exists.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);
        final MyMovementApplication app = (MyMovementApplication) getApplication();

        findViewById(R.id.button_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String username = ((EditText) findViewById(R.id.username)).getText().toString();
                String password = ((EditText) findViewById(R.id.password)).getText().toString();
                new LoginTask(app, username, password) {
                    @Override
                    protected void onResult(int code, Credentials credentials) {
                        // The super call runs first, so the base task's own result handling
                        // happens before the screen reacts.
                        super.onResult(code, credentials);
                        signedIn(credentials);
                    }
                }.execute();
            }
        });

        findViewById(R.id.button_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AccessToken account = AccessToken.getCurrentAccessToken();
                // With no current Facebook access token there is nothing to exchange, so this
                // takes the failure path at once.
                if (account == null) {
                    signedIn(null);
                    return;
                }
                // Hands the Facebook access token to the backend, which answers with the app's own
                // credentials.
                new FacebookLoginTask(app, account.getToken()) {
                    @Override
                    protected void onResult(int code, Credentials credentials) {
                        super.onResult(code, credentials);
                        signedIn(credentials);
                    }
                }.execute();
            }
        });
    }
}
