package de.miviria.mymovement.model2;

public class Place extends AttributeHolder {

	protected String address;

	protected String name;

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAddress(String address) {
		this.address = address;
	}

}
