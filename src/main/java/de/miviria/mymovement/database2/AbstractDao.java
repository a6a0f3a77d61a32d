/*
 * Shared write helpers for the table access classes: each subclass names its table through
 * getName, and insert, updateById and deleteById run against that table on a database handle the
 * caller passes in. Each of the three first rejects a null or read-only handle with
 * DatabaseException.
 */
package de.miviria.mymovement.database2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.miviria.mymovement.database.DatabaseAccess;
import de.miviria.mymovement.database.DatabaseException;
import de.miviria.mymovement.database.Named;

abstract class AbstractDao<T> implements Named<T> {

	/**
	 * Subclasses take read handles for their queries from this; the write methods use the handle
	 * passed to each call instead.
	 */
	protected DatabaseAccess helper;

	public AbstractDao(DatabaseAccess helper) {
		this.helper = helper;
	}

	// Inserts the row and returns the id SQLite assigned to it
	protected Integer insert(ContentValues values, SQLiteDatabase db)
			throws DatabaseException {
		Integer id = null;
		if (db == null || db.isReadOnly()) {
			throw new DatabaseException();
		}
		db.insert(getName(), null, values);
		// last_insert_rowid is tracked per connection, so it must be queried on the same db that
		// ran the insert.
		Cursor c = db.rawQuery("SELECT last_insert_rowid()", null);
		try {
			if (c.moveToFirst()) {
				id = Integer.valueOf(c.getInt(0));
			}
		} finally {
			c.close();
		}
		return id;
	}

	public void deleteById(int id, SQLiteDatabase db) throws DatabaseException {
		if (db == null || db.isReadOnly()) {
			throw new DatabaseException();
		}
		db.delete(getName(), "id = ?", new String[] { String.valueOf(id) });
	}

	protected void updateById(ContentValues values, int id, SQLiteDatabase db)
			throws DatabaseException {
		if (db == null || db.isReadOnly()) {
			throw new DatabaseException();
		}
		db.update(getName(), values, "id = ?", new String[] { String.valueOf(id) });
	}

	public void onUpgrade(SQLiteDatabase db, int newVersion) {

	}

}
