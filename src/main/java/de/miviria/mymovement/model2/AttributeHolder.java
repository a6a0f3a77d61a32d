/*
 * Gives an Entity a free-form map from names to values; setAttributes and getAttributes share the
 * map instance with the caller rather than copying it.
 */
package de.miviria.mymovement.model2;

import java.util.HashMap;

public abstract class AttributeHolder extends Entity {

	protected HashMap<String, Object> attributes = new HashMap<String, Object>();

	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	public void setAttributes(HashMap<String, Object> attributes) {
		this.attributes = attributes;
	}

	public boolean hasAttribute(String name) {
		// A key stored with a null value counts as absent.
		return attributes.get(name) != null;
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public HashMap<String, Object> getAttributes() {
		return attributes;
	}

}
