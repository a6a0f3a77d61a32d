package de.miviria.mymovement.model2;

import de.miviria.mymovement.database.NamedRecord;

/**
 * Base for named records. The type defaults to 0 and active defaults to false.
 */
public abstract class Entity implements NamedRecord {

	protected boolean active;

	protected int type = 0;

	public void setType(int type) {
		this.type = type;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * This is an exact match against one type value, not a bit-flag test.
	 */
	public boolean hasType(int type) {
		return this.type == type;
	}

	public int getType() {
		return type;
	}

	public boolean isActive() {
		return active;
	}

}
