/*
 * Manages the marker table, which links text to a route and a location; here it is only created
 * and cleared per route, with no reads or inserts.
 */
package de.miviria.mymovement.database2;

import android.database.sqlite.SQLiteDatabase;

import de.miviria.mymovement.database.DatabaseAccess;
import de.miviria.mymovement.database.DatabaseException;

public class MarkerDao extends AbstractDao<Object> {

	public MarkerDao(DatabaseAccess helper) {
		super(helper);
	}

	@Override
	public String getName() {
		return "marker";
	}

	public void createTable(SQLiteDatabase db) {
		String sql = "CREATE TABLE " + getName() + "("
				+ "id INTEGER PRIMARY KEY, route_id INTEGER, location_id INTEGER, text TEXT)";
		db.execSQL(sql);
	}

	/**
	 * The table is created only when newVersion is greater than 7.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int newVersion) {
		// CREATE TABLE has no IF NOT EXISTS, so this must run only while the marker table is
		// absent; an upgrade to version 8 runs it, one to 7 does not.
		if (7 < newVersion) {
			createTable(db);
		}
	}

	public void deleteByRouteId(int routeId, SQLiteDatabase db)
			throws DatabaseException {
		if (db == null || db.isReadOnly()) {
			throw new DatabaseException();
		}
		db.delete(getName(), "route_id = ?",
				new String[] { String.valueOf(routeId) });
	}
}
