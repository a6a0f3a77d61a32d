/*
 * Holds the app-wide database and the signed-in credentials. The database exists only after
 * onCreate runs, and the session stays null until setSession is called.
 */
package de.miviria.mymovement;

import android.app.Application;

import de.miviria.mymovement.database.MovementDatabase;
import de.miviria.mymovement.model.Credentials;

public class MyMovementApplication extends Application {

    protected MovementDatabase storage;
    protected Credentials session;

    @SuppressWarnings("SameReturnValue")
    public MovementDatabase getStorage () {
        return this.storage;
    }

    public void setSession(Credentials session) {
        this.session = session;
    }

    public Credentials getSession() {
        return this.session;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The application context ties the database to the application's lifetime rather than an
        // activity's.
        storage = new MovementDatabase(getApplicationContext());
    }
}
