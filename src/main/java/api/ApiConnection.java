/*
 * Records the latest connection failure and its cause. Each call overwrites the previous pair, and
 * the cause may be null.
 */
package api;

import status.ConnectionStatus;

public final class ApiConnection {
    public ConnectionStatus failure;
    public Exception failureCause;

    public void onFailure(ConnectionStatus status, Exception cause) {
        failure = status;
        failureCause = cause;
    }
}
