package de.miviria.mymovement.model;

/**
 * Holds a tile's text with its icon resource and colour; any of the three may be null.
 */
public class LabelSummary {

	protected String name = null;
	protected Integer icon = null;
	protected Integer color = null;
	
	public LabelSummary(String name, Integer icon, Integer color) {
		this.name = name;
		this.icon = icon;
		this.color = color;
	}
	
	public String getName() {
		return this.name;
	}
	
	public Integer getIcon() {
		return this.icon;
	}
	
}
