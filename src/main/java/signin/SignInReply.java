/*
 * Pairs the overall sign-in status with the account resolution that came back.
 */
package signin;

import common.AccountResolution;
import status.ConnectionStatus;

public final class SignInReply {
    public final ConnectionStatus status;
    public final AccountResolution resolution;

    public SignInReply(ConnectionStatus status, AccountResolution resolution) {
        this.status = status;
        this.resolution = resolution;
    }
}
