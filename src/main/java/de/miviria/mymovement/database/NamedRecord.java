/*
 * A Record that also exposes a name through getName.
 */
package de.miviria.mymovement.database;

public interface NamedRecord extends Record {

	public String getName();
	
}
