package de.miviria.mymovement.model2;

import de.miviria.mymovement.database.NamedRecord;

/**
 * Base for named records. The visibility defaults to 0 and editable defaults to false.
 */
public abstract class Entity implements NamedRecord {

	protected boolean editable;

	protected int visibility = 0;

	public void setVisibility(int visibility) {
		this.visibility = visibility;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * This is an exact match against one visibility value, not a bit-flag test.
	 */
	public boolean hasVisibility(int visibility) {
		return this.visibility == visibility;
	}

	public int getVisibility() {
		return visibility;
	}

	public boolean isEditable() {
		return editable;
	}

}
