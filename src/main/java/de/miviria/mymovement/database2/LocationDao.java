/*
 * Stores TrackPoint rows in the location table, one row per point, with route_id linking each row
 * to its route. save inserts a point that has no id and updates one that has, writing the owning
 * route's id as route_id. findByRouteId first collects the matching ids and then loads each point
 * through findById, so a route with n points costs n + 1 queries.
 */
package de.miviria.mymovement.database2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.miviria.mymovement.database.DatabaseAccess;
import de.miviria.mymovement.database.DatabaseException;
import de.miviria.mymovement.model2.TrackPoint;

import java.util.ArrayList;

public class LocationDao extends AbstractDao<TrackPoint> {

	public LocationDao(DatabaseAccess helper) {
		super(helper);
	}

	@Override
	public String getName() {
		return "location";
	}

	public void createTable(SQLiteDatabase db) {
		// findById reads columns by position, so the column order here must stay in step with its
		// indices 0 to 8.
		String sql = "CREATE TABLE " + getName() + "(" + "id INTEGER PRIMARY KEY,latitude REAL, longitude REAL, altitude REAL, speed REAL, time INTEGER, time_offset INTEGER, time_zone_id STRING, accuracy REAL, route_id INTEGER)";
		db.execSQL(sql);
	}

	public TrackPoint findById(int id) {
		String query = "SELECT  * FROM " + getName() + " WHERE id = ?";
		SQLiteDatabase db = helper.getReadable();
		Cursor c = db.rawQuery(query, new String[] { String.valueOf(id) });
		TrackPoint point = null;
		try {
			if (c.moveToFirst()) {
				point = new TrackPoint();
				// Indices follow createTable's column order; route_id at index 9 is not read, so
				// the returned point has no route set.
				point.setId(Integer.valueOf(c.getInt(0)));
				point.setLatitude(c.getDouble(1));
				point.setLongitude(c.getDouble(2));
				point.setAltitude(c.getDouble(3));
				point.setSpeed(c.getFloat(4));
				point.setTime(c.getLong(5));
				point.setTimeOffset(c.getLong(6));
				point.setTimeZoneId(c.getString(7));
				point.setAccuracy(c.getFloat(8));
			}
		} finally {
			c.close();
		}
		return point;
	}

	public ArrayList<TrackPoint> findByRouteId(int routeId) {
		String query = "SELECT id FROM " + getName() + " WHERE route_id = ?";
		SQLiteDatabase db = helper.getReadable();
		Cursor c = db.rawQuery(query, new String[] { String.valueOf(routeId) });
		ArrayList<TrackPoint> points = new ArrayList<TrackPoint>();
		try {
			if (c.moveToFirst()) {
				do {
					points.add(findById(c.getInt(0)));
				} while (c.moveToNext());
			}
		} finally {
			c.close();
		}
		return points;
	}

	public void deleteByRouteId(int routeId, SQLiteDatabase db) throws DatabaseException {
		if (db == null || db.isReadOnly()) {
			throw new DatabaseException();
		}
		db.delete(getName(), "route_id = ?",
				new String[] { String.valueOf(routeId) });
	}

	public void save(TrackPoint point, SQLiteDatabase db) throws DatabaseException {
		ContentValues values = new ContentValues();
		values.put("latitude", point.getLatitude());
		values.put("longitude", point.getLongitude());
		values.put("altitude", point.getAltitude());
		values.put("speed", point.getSpeed());
		values.put("time", point.getTime());
		values.put("time_offset", point.getTimeOffset());
		values.put("time_zone_id", point.getTimeZoneId());
		values.put("accuracy", point.getAccuracy());
		// The point must already belong to a route, as Route.addPoint arranges; with no route this
		// line throws NullPointerException.
		values.put("route_id", point.getRoute().getId());
		// A null id marks a point that was never saved; after the insert it holds the new row id,
		// so saving it again updates that row.
		if (point.getId() == null) {
			Integer id = insert(values, db);
			if (id != null) {
				point.setId(id);
			}
		} else {
			updateById(values, point.getId(), db);
		}
	}
}
