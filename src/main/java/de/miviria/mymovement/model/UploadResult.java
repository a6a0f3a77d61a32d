package de.miviria.mymovement.model;

import de.miviria.mymovement.model2.Route;

import java.util.List;

/**
 * Pairs an uploaded route with a list of path strings; both are public and stored as given.
 */
public class UploadResult {
	
	public Route route;
	public List<String> paths;
	
	public UploadResult(Route route, List<String> paths) {
		this.route = route;
		this.paths = paths;
	}
}
