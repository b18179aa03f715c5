/*
 * Wraps the local event database; reset() deletes its file through the context, so the next open
 * starts empty.
 */
package analytics;

/** The local event database. */
public final class LocalStore extends ApiComponent {
    public LocalStore(ServiceProvider core) {
        super(core);
    }

    public void reset() {
        context().deleteDatabase("measurement_local.db");
    }
}
