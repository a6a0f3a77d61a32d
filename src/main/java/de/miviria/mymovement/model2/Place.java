/*
 * Named place with a string id and a free-form attribute map inherited from AttributeHolder.
 */
package de.miviria.mymovement.model2;

public class Place extends AttributeHolder {

	protected String id;

	protected String name;

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setId(String id) {
		this.id = id;
	}

}
