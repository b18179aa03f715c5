package api;

/** A call waiting for its client to connect. */
public class QueuedCall {
}
