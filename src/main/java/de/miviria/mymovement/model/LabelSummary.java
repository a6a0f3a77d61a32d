package de.miviria.mymovement.model;

/**
 * Holds a name with a count and a limit; any of the three may be null.
 */
public class LabelSummary {

	protected String name = null;
	protected Integer count = null;
	protected Integer limit = null;
	
	public LabelSummary(String name, Integer count, Integer limit) {
		this.name = name;
		this.count = count;
		this.limit = limit;
	}
	
	public String getName() {
		return this.name;
	}
	
	public Integer getCount() {
		return this.count;
	}
	
}
