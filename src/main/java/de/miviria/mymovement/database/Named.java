/*
 * Contract for types that expose a name through getName.
 */
package de.miviria.mymovement.database;

public interface Named<T> {

	public String getName();
	
}
