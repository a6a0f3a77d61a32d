/*
 * Checked exception with no fields of its own, used in database method signatures.
 */
package de.miviria.mymovement.database;

public class DatabaseException extends Exception {
	
}
