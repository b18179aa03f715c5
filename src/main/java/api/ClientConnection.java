/*
 * Tracks one client's connection state, its account accessor and its granted scopes, keyed into an
 * ApiManager.
 */
package api;

import java.util.Set;

import client.ApiClient;
import common.AccountAccessor;
import status.ConnectionStatus;

public final class ClientConnection {
    public final ApiManager manager;
    public final Object key;
    public final ApiClient client;
    public boolean connected;
    public AccountAccessor accessor;
    public Set<String> scopes;

    public ClientConnection(ApiManager manager, Object key, ApiClient client) {
        this.manager = manager;
        this.key = key;
        this.client = client;
    }

    public void onSignInFailed(ConnectionStatus status) {
        // The key must already be registered in the manager, or get returns null and this line
        // throws. The cause passed is always null.
        manager.connections.get(key).onFailure(status, null);
    }
}
