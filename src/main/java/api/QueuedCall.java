package api;

/** A call waiting for its client to connect. */
public final class QueuedCall {
}
