/*
 * Wraps an SQLiteOpenHelper and hands out its readable or writable database chosen by a flag, with
 * getReadable as the read-only shortcut.
 */
package de.miviria.mymovement.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseAccess {
	
	protected SQLiteOpenHelper helper = null;
	
	public DatabaseAccess(SQLiteOpenHelper helper) {
		this.helper = helper;
	}
	
	public SQLiteDatabase getReadable() {
		return this.getDatabase(false);
	}
	
	/**
	 * True goes to getWritableDatabase and false to getReadableDatabase on the wrapped helper.
	 */
	public SQLiteDatabase getDatabase(boolean writable) {
		if (writable) {
			return this.helper.getWritableDatabase();
		} else {
			return this.helper.getReadableDatabase();
		}
	}
	
}
