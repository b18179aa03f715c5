/*
 * Components take a ServiceProvider and reach the worker thread and the preparation step through
 * it.
 */
package analytics;

/** What a component asks of the core that holds it. */
public interface ServiceProvider {
    void prepare();

    WorkerThread worker();
}
