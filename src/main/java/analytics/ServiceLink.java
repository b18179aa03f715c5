/*
 * Holds one ServiceClient, fixed at construction and never replaced.
 */
package analytics;

public final class ServiceLink {
    public final ServiceClient client;

    public ServiceLink(ServiceClient client) {
        this.client = client;
    }
}
