package de.miviria.mymovement.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.miviria.mymovement.database2.LocationDao;
import de.miviria.mymovement.database2.MarkerDao;
import de.miviria.mymovement.database2.RouteDao;
import de.miviria.mymovement.model2.Route;
import de.miviria.mymovement.model2.TrackPoint;

import java.util.List;

/**
 * SQLite helper owning the point, marker and route DAOs, which all share one DatabaseAccess over
 * this helper.
 */
public class MovementDatabase extends SQLiteOpenHelper {
	
	/**
	 * Raising this number makes the platform call onUpgrade on existing installs.
	 */
	private static final int DATABASE_VERSION = 7;
	private static final String DATABASE_NAME = "database8.db";
	
	protected DatabaseAccess access = null;
	protected LocationDao pointTable = null;
	protected MarkerDao markerTable = null;
	protected RouteDao routeTable = null;

	public MovementDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.access = new DatabaseAccess(this);
		this.pointTable = new LocationDao(this.access);
		this.markerTable = new MarkerDao(this.access);
		this.routeTable = new RouteDao(this.access);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		this.pointTable.createTable(db);
		this.markerTable.createTable(db);
		this.routeTable.createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each DAO receives only the new version, so its upgrade cannot depend on which version it
		// started from.
		this.pointTable.onUpgrade(db, newVersion);
		this.markerTable.onUpgrade(db, newVersion);
		this.routeTable.onUpgrade(db, newVersion);
	}
	
	protected void deleteCurrentRoute() {
		// Does nothing when no temporary route exists.
		if (this.routeTable.findTemporaryId() != null) {
			this.deleteRoute(this.routeTable.findTemporaryId());
		}
	}
	
	public boolean saveRoute(Route route) {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			return this.insertRoute(route, db);
		} finally {
			db.close();
		}
	}
	
	/**
	 * With no temporary record the returned route has no id and no points; otherwise it carries
	 * the stored id and points.
	 */
	public Route getCurrentRoute() {
		// get id of current temporary route
		Integer id = this.routeTable.findTemporaryId();
		
		Route route = null;
		if (id == null) {
			// create new (temporary) route if currently no record exists for this temporary id
			route = new Route(true);
		} else {
			// otherwise create model from record
			route = new Route(true);
			route.setId(String.valueOf(id));
			route.setPoints(this.pointTable.findByRouteId(id));
		}
		
		return route;
	}
	
	/**
	 * With createNew the stored temporary route, its points and its markers are deleted first, so
	 * the result starts empty.
	 */
	public Route getCurrentRoute(boolean createNew) {
		if (createNew) {
			this.deleteCurrentRoute();
		}
		return this.getCurrentRoute();
	}
	
	public void insertPoint(TrackPoint point, SQLiteDatabase database) throws DatabaseException {
		this.pointTable.save(point, database);
	}
	
	public boolean insertRoute(Route route, SQLiteDatabase database) {
		try {
			// The route and its points are written in one transaction; any exception rolls all of
			// it back and returns false.
			database.beginTransaction();
			// save the route itself first
			this.routeTable.save(route, database);
			// insert all points that have no id yet
			for (TrackPoint point : route.getPoints()) {
				// Points that already have an id are skipped, so saving the same route again adds
				// only its new points.
				if (point.getId() == null) {
					this.insertPoint(point, database);
				}
			}
			
			database.setTransactionSuccessful();
			return true;
			
		} catch (Exception exception) {
			return false;
			
		} finally {
			database.endTransaction();
			// Closes the passed database; callers must not use it afterwards.
			database.close();
		}
	}
	
	public boolean deleteRoute(Route route) {
		// The route id must be a numeric string, or Integer.parseInt throws NumberFormatException.
		return this.deleteRoute(Integer.parseInt(route.getId()));
	}
	
	public boolean deleteRoute(int id) {
		SQLiteDatabase database = this.getWritableDatabase();
		try {
			// The route's points and markers are deleted before the route row itself.
			this.pointTable.deleteByRouteId(id, database);
			this.markerTable.deleteByRouteId(id, database);
			this.routeTable.deleteById(id, database);
			return true;
		} catch (DatabaseException e) {
			return true;
		}
		finally {
			database.close();
		}
	}
	
	public List<Route> getRoutes() {
		return this.routeTable.findAll();
	}
	
	public List<TrackPoint> getPoints(Route route) {
		// The route id must be a numeric string, or Integer.parseInt throws.
		return this.pointTable.findByRouteId(Integer.parseInt(route.getId()));
	}
	
}
