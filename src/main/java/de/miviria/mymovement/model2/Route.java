/*
 * In-memory model of one route: its name, date, uploaded and visible flags, and lists of track
 * points, photos, tours, tags and transport names, plus string properties. Points join through
 * addPoint, which also sets each point's back-reference that LocationDao.save needs to write
 * route_id. RouteDao persists only the id, name, transports and temporary flag; the other fields
 * live only in memory here.
 */
package de.miviria.mymovement.model2;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Route extends AttributeHolder {

	/**
	 * Kept as a string; RouteDao writes the row id here with String.valueOf and parses it back
	 * with Integer.parseInt, and null means not yet saved.
	 */
	protected String id;

	protected String name;

	protected Date date;

	protected boolean uploaded;

	protected boolean visible;

	protected List<Object> extras = new ArrayList<Object>();

	protected List<TrackPoint> points = new ArrayList<TrackPoint>();

	protected List<Transport> images = new ArrayList<Transport>();

	protected List<Tour> labels = new ArrayList<Tour>();

	protected List<String> tags = new ArrayList<String>();

	protected List<String> transports = new ArrayList<String>();

	protected Map<String, String> properties = new HashMap<String, String>();

	// Persisted in the route table's temp column
	protected boolean temporary = false;

	public Route() {
	}

	/**
	 * temporary=true is written as temp=1. findTemporaryId finds such a row, and findAll skips it.
	 */
	public Route(boolean temporary) {
		this();
		this.temporary = temporary;
	}

	@Override
	public String getName() {
		return name;
	}

	public void addPoint(TrackPoint point) {
		// Without this back-reference LocationDao.save cannot read the route id for the point.
		point.setRoute(this);
		points.add(point);
	}

	public void setProperty(String key, String value) {
		// A second call with the same key replaces the earlier value.
		properties.put(key, value);
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setImages(List<Transport> images) {
		this.images = images;
	}

	public void setPoints(List<TrackPoint> points) {
		// Replaces the list without setting each point's route, unlike addPoint.
		this.points = points;
	}

	public void setTemporary(boolean temporary) {
		this.temporary = temporary;
	}

	public String getId() {
		return id;
	}

	public void setLabels(List<Tour> labels) {
		this.labels = labels;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setUploaded(boolean uploaded) {
		this.uploaded = uploaded;
	}

	public List<TrackPoint> getPoints() {
		return points;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public List<Transport> getImages() {
		return images;
	}

	public void setTransports(List<String> transports) {
		this.transports = transports;
	}

	public String getProperty(String key) {
		return properties.get(key);
	}

	public List<Tour> getLabels() {
		return labels;
	}

	public List<String> getTags() {
		return tags;
	}

	public boolean isTemporary() {
		return temporary;
	}

	public boolean isUploaded() {
		return uploaded;
	}

	public Date getDate() {
		return date;
	}

	public boolean isVisible() {
		return visible;
	}

	public List<String> getTransports() {
		return transports;
	}
}
