/*
 * Immutable status code; toString shows only the code, as in ConnectionStatus{code=7}.
 */
package status;

public final class ConnectionStatus {
    public final int code;

    public ConnectionStatus(int code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "ConnectionStatus{code=" + code + "}";
    }
}
