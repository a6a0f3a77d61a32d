package de.miviria.mymovement.model2;

import de.miviria.mymovement.database.Record;

/**
 * Plain record of one photo of a route or label. No field is validated, and the numbers default
 * to 0.
 */
public class Transport implements Record {
	
	protected String id;
	
	protected double longitude;
	
	protected double latitude;
	
	protected String thumbUrl;

	public String getId() {
		return id;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setId(String id) {
		this.id = id;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public double getLatitude() {
		return latitude;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

}
