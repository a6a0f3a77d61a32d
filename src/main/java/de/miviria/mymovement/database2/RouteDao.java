/*
 * Persists routes in the route table, storing the name, the transports joined into one
 * comma-separated string and a 0 or 1 temp flag. save inserts a route without id and writes the
 * assigned row id back as a string; otherwise it updates the row whose id it parses from the
 * route's string id. findTemporaryId and findAll divide the table by the temp flag.
 */
package de.miviria.mymovement.database2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.miviria.mymovement.database.DatabaseAccess;
import de.miviria.mymovement.database.DatabaseException;
import de.miviria.mymovement.model2.Route;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RouteDao extends AbstractDao<Route> {

	/**
	 * Puts the delimiter only between items, e.g. [walk, bike] with "," gives "walk,bike"; an
	 * empty list gives "".
	 */
	public static String join(List<String> list, String delimiter) {
		String result = "";
		if (list.size() > 0) {
			StringBuilder sb = new StringBuilder();
			sb.append(list.get(0));
			for (int i = 1; i < list.size(); i++) {
				sb.append(delimiter);
				sb.append(list.get(i));
			}
			result = sb.toString();
		}
		return result;
	}

	public RouteDao(DatabaseAccess helper) {
		super(helper);
	}

	@Override
	public String getName() {
		return "route";
	}

	public void createTable(SQLiteDatabase db) {
		String sql = "CREATE TABLE " + getName() + "("
				+ "id INTEGER PRIMARY KEY, points INTEGER, name TEXT, transports TEXT, temp INTEGER)";
		db.execSQL(sql);
	}

	public void save(Route route, SQLiteDatabase db) throws DatabaseException {
		ContentValues values = new ContentValues();
		values.put("name", route.getName());
		// findAll reads the transports column back. A transport containing a comma comes back split
		// into several transports.
		values.put("transports", join(route.getTransports(), ","));
		// The temp column holds 1 for the temporary route and 0 otherwise.
		String temp = "0";
		if (route.isTemporary()) {
			temp = "1";
		}
		// Stored as the string "0" or "1"; the column's INTEGER affinity turns it into a number,
		// so the queries' temp = 1 and temp = 0 match it.
		values.put("temp", temp);
		if (route.getId() == null) {
			Integer id = insert(values, db);
			if (id != null) {
				route.setId(String.valueOf(id));
			}
		} else {
			// A route id that is not a decimal number makes parseInt throw NumberFormatException.
			updateById(values, Integer.parseInt(route.getId()), db);
		}
	}

	public Integer findTemporaryId() {
		Integer result = null;
		String query = "SELECT  id FROM " + getName() + " WHERE temp = 1";
		SQLiteDatabase db = helper.getReadable();
		Cursor c = db.rawQuery(query, null);
		try {
			// Only the first matching row is used; null comes back when no route is temporary.
			if (c.moveToFirst()) {
				result = Integer.valueOf(c.getInt(0));
			}
		} finally {
			c.close();
		}
		return result;
	}

	public List<Route> findAll() {
		List<Route> routes = new ArrayList<Route>();
		String query = "SELECT  id, name, transports  FROM " + getName() + " WHERE temp = 0";
		SQLiteDatabase db = helper.getReadable();
		Cursor c = db.rawQuery(query, null);
		try {
			if (c.moveToFirst()) {
				do {
					Route route = new Route();
					route.setId(c.getString(0));
					route.setName(c.getString(1));
					// A stored "" stands for no transports; split would make it one empty one.
					if (c.getString(2) != null && !c.getString(2).isEmpty()) {
						// Wrapped in an ArrayList because Arrays.asList is fixed-size; "walk,bike"
						// becomes [walk, bike].
						route.setTransports(new ArrayList<String>(Arrays.asList(c
								.getString(2).split(","))));
					}
					routes.add(route);
				} while (c.moveToNext());
			}
		} finally {
			c.close();
		}
		return routes;
	}

}
