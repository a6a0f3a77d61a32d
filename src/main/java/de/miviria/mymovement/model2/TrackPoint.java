/*
 * One recorded position with its time, speed, accuracy and the route it belongs to. The Location
 * constructor copies a fix and stamps it with the device's default time zone at that moment;
 * LocationDao stores each field in its own column.
 */
package de.miviria.mymovement.model2;

import android.location.Location;

import de.miviria.mymovement.database.Record;

import java.util.TimeZone;

public class TrackPoint implements Record {
	
	/**
	 * Null until LocationDao.save inserts the point; save uses null to choose insert over update.
	 */
	protected Integer id;

	/**
	 * Set by Route.addPoint; LocationDao.findById leaves it null.
	 */
	protected Route route;

	protected double latitude;

	protected double longitude;

	protected double altitude;

	protected float speed;

	protected long time;

	protected long timeOffset;

	protected String timeZoneId;

	protected float accuracy;

	public TrackPoint() {
	}

	public TrackPoint(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		speed = location.getSpeed();
		time = location.getTime();
		accuracy = location.getAccuracy();
		altitude = location.getAltitude();
		TimeZone tz = TimeZone.getDefault();
		// Offset in milliseconds from UTC at the fix time, daylight saving included; under the
		// Europe/Berlin zone in summer this gives 7200000.
		timeOffset = tz.getOffset(location.getTime());
		// The zone is the device default, not one derived from the fix's coordinates.
		timeZoneId = tz.getID();
	}

	public Integer getId() {
		return id;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setTimeZoneId(String timeZoneId) {
		this.timeZoneId = timeZoneId;
	}

	public Route getRoute() {
		return route;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}

	public void setTimeOffset(long timeOffset) {
		this.timeOffset = timeOffset;
	}

	public double getLongitude() {
		return this.longitude;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	public double getLatitude() {
		return this.latitude;
	}

	public double getAltitude() {
		return altitude;
	}

	public float getSpeed() {
		return speed;
	}

	public long getTime() {
		return time;
	}

	public long getTimeOffset() {
		return timeOffset;
	}

	public String getTimeZoneId() {
		return timeZoneId;
	}

	public float getAccuracy() {
		return accuracy;
	}
}
