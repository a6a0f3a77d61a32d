/*
 * Named tour with an id, a URL, its routes and its photos, plus inherited attributes.
 */
package de.miviria.mymovement.model2;

import java.util.ArrayList;
import java.util.List;

/**
 * The images list starts empty, while routes stays null until setRoutes is called.
 */
public class Tour extends AttributeHolder {

	protected String id;

	protected String name;

	protected String url;

	protected List<Route> routes;

	protected List<Transport> images = new ArrayList<Transport>();

	@Override
	public String getName() {
		return name;
	}

	public void setRoutes(List<Route> routes) {
		this.routes = routes;
	}

	public void setImages(List<Transport> images) {
		this.images = images;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Route> getRoutes() {
		return routes;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public List<Transport> getImages() {
		return images;
	}

	@Override
	public int hashCode() {
		// Throws NullPointerException while the id is unset, and the id should not change once the
		// tour sits in a hash-based collection.
		return getId().hashCode();
	}

	@Override
	public String toString() {
		// Returns the name, which is null until setName is called.
		return getName();
	}

}
