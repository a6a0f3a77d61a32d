package de.miviria.mymovement.model;

import de.miviria.mymovement.model2.Route;

import java.util.List;

/**
 * Pairs an uploaded route with its tag list; both are public and stored as given.
 */
public class UploadResult {
	
	public Route route;
	public List<String> tags;
	
	public UploadResult(Route route, List<String> tags) {
		this.route = route;
		this.tags = tags;
	}
}
