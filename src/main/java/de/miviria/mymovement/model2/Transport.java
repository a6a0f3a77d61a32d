package de.miviria.mymovement.model2;

import de.miviria.mymovement.database.Record;

/**
 * Plain record of one transport entry. No field is validated, and the numbers default to 0.
 */
public class Transport implements Record {
	
	protected String type;
	
	protected double distance;
	
	protected double duration;
	
	protected String name;

	public String getType() {
		return type;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public void setType(String type) {
		this.type = type;
	}

	public double getDistance() {
		return distance;
	}

	public void setDuration(double duration) {
		this.duration = duration;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getDuration() {
		return duration;
	}

	public String getName() {
		return name;
	}

}
