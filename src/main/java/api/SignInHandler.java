package api;

import java.util.Set;

import client.ApiClient;
import signinapi.SignInClientBuilder;

public final class SignInHandler {
    public static final SignInClientBuilder clientBuilder = new SignInClientBuilder();
    public final ClientConnection connection;
    public final Set<String> scopes;
    public final ApiClient signInClient;

    public SignInHandler(ClientConnection connection, Set<String> scopes, ApiClient signInClient) {
        this.connection = connection;
        this.scopes = scopes;
        this.signInClient = signInClient;
    }
}
