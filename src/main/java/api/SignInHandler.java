/*
 * Carries what a sign-in reply is applied to: the client connection, the requested scopes and a
 * separate sign-in client, which the tests expect to be disconnected afterwards.
 */
package api;

import java.util.Set;

import client.ApiClient;

public final class SignInHandler {
    public final ClientConnection connection;
    public final Set<String> scopes;
    public final ApiClient signInClient;

    public SignInHandler(ClientConnection connection, Set<String> scopes, ApiClient signInClient) {
        this.connection = connection;
        this.scopes = scopes;
        this.signInClient = signInClient;
    }
}
