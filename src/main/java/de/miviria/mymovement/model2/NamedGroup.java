/*
 * Pairs a name with a list of records, keeping the list instance it is given, so changes the
 * caller makes stay visible through getItems.
 */
package de.miviria.mymovement.model2;

import de.miviria.mymovement.database.NamedRecord;
import de.miviria.mymovement.database.Record;

import java.util.List;

public class NamedGroup implements NamedRecord {

	protected List<Record> items;

	protected String name;

	public NamedGroup(String name, List<Record> items) {
		this.name = name;
		this.items = items;
	}

	@Override
	public String getName() {
		return name;
	}

	public List<Record> getItems() {
		return items;
	}
}
