// Stand-in for the services client: keeps the service requests it is asked and its disconnects.
package client;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Set;

import common.AccountAccessor;

/**
 * Records each service request and disconnect in fields without contacting any remote service;
 * getRemoteService only checks that the services package is installed.
 */
public final class ApiClient {
    public final Context context;
    public final boolean signInRequired;
    public final Set<String> scopes;
    public AccountAccessor serviceAccessor;
    public Set<String> serviceScopes;
    public boolean disconnected;
    public String disconnectReason;

    public ApiClient(Context context, boolean signInRequired, Set<String> scopes) {
        this.context = context;
        this.signInRequired = signInRequired;
        this.scopes = scopes;
    }

    public boolean requiresSignIn() {
        return signInRequired;
    }

    public Set<String> getScopes() {
        return scopes;
    }

    public void getRemoteService(AccountAccessor accessor, Set<String> scopes) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new SecurityException("No services package on this device", e);
        }
        serviceAccessor = accessor;
        serviceScopes = scopes;
    }

    public void disconnect(String reason) {
        disconnectReason = reason;
        disconnect();
    }

    public void disconnect() {
        disconnected = true;
    }
}
