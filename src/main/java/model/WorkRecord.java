/*
 * Mutable record identified by its id, which starts out null.
 */
package model;

public final class WorkRecord {
    public String id;
}
