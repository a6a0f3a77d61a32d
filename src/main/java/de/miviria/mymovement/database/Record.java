/*
 * Marker interface with no methods, extended by NamedRecord.
 */
package de.miviria.mymovement.database;

public interface Record {
}
