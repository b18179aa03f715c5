/*
 * Robolectric tests that drive ad and client-connection work through TaskRunnable, whose number
 * picks the job: 12 overlay, 13 ad request, 14 banner load, 15 connect, 16 sign-in reply, 17
 * queued call. Fakes from the ads and client packages record what reached them, and a shared
 * ApiConnection registered under one key captures the failures reported.
 */
package app.dispatch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Set;

import ads.*;
import adservice.AdService;
import adsinternal.*;
import api.*;
import client.ApiClient;
import common.*;
import dynamic.WrappedObject;
import signin.SignInReply;
import status.ConnectionStatus;

@RunWith(RobolectricTestRunner.class)
public class AdsAndClientJobsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final Set<String> scopes = Set.of("email");
    private final ApiManager manager = new ApiManager();
    private final ApiConnection api = new ApiConnection();

    private static boolean logged(String text) {
        // Searches every message Robolectric captured from android.util.Log for the text.
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(text));
    }

    private void installServices() {
        PackageInfo info = new PackageInfo();
        // Registers a package under the Play services name in the shadow package manager, so
        // checks for it succeed.
        info.packageName = "com.google.android.gms";
        shadowOf(ctx.getPackageManager()).installPackage(info);
    }

    private ClientConnection connection(boolean signIn) {
        // Registering api under the key lets failures reported by the connection land in this
        // test's api field.
        manager.connections.put("key", api);
        return new ClientConnection(manager, "key", new ApiClient(ctx, signIn, scopes));
    }

    private void connect(ClientConnection connection, int code) {
        new TaskRunnable(connection, 15, new ConnectionStatus(code)).run();
    }

    private void signIn(ClientConnection connection, int code, int resolved, Binder binder) {
        SignInHandler handler = new SignInHandler(connection, scopes, new ApiClient(ctx, false, null));
        new TaskRunnable(handler, 16, new SignInReply(new ConnectionStatus(code),
                new AccountResolution(new ConnectionStatus(resolved), binder))).run();
        // Every sign-in reply, whatever its codes, must leave the sign-in client disconnected.
        assertTrue(handler.signInClient.disconnected);
    }

    private BaseAdLayout banner(AdService service) {
        return new BaseAdLayout(ctx, new AdLoaderClient(ctx, service));
    }

    @Test
    public void overlayShowsTheUnwrappedView() {
        FrameLayout container = new FrameLayout(ctx);
        View view = new View(ctx);
        new TaskRunnable(new WrappedObject(view), 12, new AdOverlayHost(container)).run();
        // The wrapped view must be unwrapped and added straight into the container.
        assertSame(container, view.getParent());
    }

    @Test
    public void requestIsSentToTheAdService() {
        AdService service = new AdService();
        Bundle extras = new Bundle();
        new TaskRunnable(new AdRequestData("unit", extras), 13, new AdLoaderClient(ctx, service)).run();
        assertEquals(ctx.getPackageName(), service.request.getString("package"));
        assertEquals("unit", service.request.getString("adUnitId"));
        // The extras Bundle is expected by reference, not as a copy.
        assertSame(extras, service.request.getBundle("extras"));
    }

    @Test
    public void bannerLoadReachesTheAdService() {
        AdService service = new AdService();
        new TaskRunnable(new AdLoadRequest(new AdRequestData("unit", null)), 14, banner(service)).run();
        assertEquals("unit", service.request.getString("adUnitId"));
    }

    @Test
    public void adFailuresAreLogged() {
        AdService failing = new AdService() {
            @Override
            public void loadAd(Bundle request) throws RemoteException {
                throw new RemoteException();
            }
        };
        new TaskRunnable(new AdRequestData("unit", null), 13, new AdLoaderClient(ctx, failing)).run();
        // A RemoteException from the service must be logged, not thrown to the test.
        assertTrue(logged("Failed to load ad."));
        AdService service = new AdService();
        new TaskRunnable(new AdLoadRequest(new AdRequestData(null, null)), 14, banner(service)).run();
        assertTrue(logged("BaseAdView.loadAd"));
        // A null ad unit is rejected before any request reaches the service.
        assertNull(service.request);
    }

    @Test
    public void connectedClientFetchesItsService() {
        installServices();
        ClientConnection connection = connection(false);
        connect(connection, 0);
        assertTrue(connection.connected);
        assertSame(scopes, connection.client.serviceScopes);
        // With Play services installed and no sign-in needed, code 0 connects and fetches the
        // service with the scopes, reporting no failure.
        assertNull(api.failure);
    }

    @Test
    public void connectFailuresAndSignInWait() {
        ClientConnection connection = connection(false);
        connect(connection, 0);
        // Without Play services, code 0 still fails: the client is disconnected and failure 10 is
        // reported.
        assertTrue(connection.client.disconnected);
        assertEquals(10, api.failure.code);
        connect(connection, 7);
        // A nonzero code is reported as given.
        assertEquals(7, api.failure.code);
        installServices();
        connection = connection(true);
        connect(connection, 0);
        // A client that needs sign-in does not fetch its service until an accessor and scopes are
        // set.
        assertNull(connection.client.serviceScopes);
        connection.accessor = new AccountAccessorStub();
        connection.scopes = scopes;
        connect(connection, 0);
        assertSame(connection.accessor, connection.client.serviceAccessor);
        ClientConnection unregistered = new ClientConnection(new ApiManager(), "key", null);
        connect(unregistered, 0);
        // A key absent from its manager leaves the connection unconnected without throwing.
        assertFalse(unregistered.connected);
    }

    @Test
    public void signInReplyStoresTheAccessor() {
        installServices();
        ClientConnection connection = connection(true);
        connection.connected = true;
        AccountAccessorStub stub = new AccountAccessorStub();
        signIn(connection, 0, 0, stub);
        assertSame(scopes, connection.scopes);
        // On a connected client, a successful reply stores the scopes and hands the accessor to
        // the client.
        assertSame(stub, connection.client.serviceAccessor);
    }

    @Test
    public void signInFailuresAndRemoteAccessor() {
        ClientConnection connection = connection(true);
        Binder remote = new Binder();
        signIn(connection, 0, 0, remote);
        assertSame(remote, connection.accessor.asBinder());
        // A binder that is not a local stub is wrapped in a proxy, and the client, which is not
        // yet connected, gets no accessor.
        assertTrue(connection.accessor instanceof AccountAccessorProxy);
        assertNull(connection.client.serviceAccessor);
        signIn(connection, 0, 0, null);
        // Example: both codes 0 with no binder report failure 4, a resolution code of 6 is
        // reported as 6, and an outer code of 8 wins as 8.
        assertEquals(4, api.failure.code);
        signIn(connection, 0, 6, null);
        assertEquals(6, api.failure.code);
        signIn(connection, 8, 0, null);
        assertEquals(8, api.failure.code);
    }

    @Test
    public void queuedCallOnlyChecksItsTarget() {
        new TaskRunnable(new QueuedCall(), 17, null).run();
        // A QueuedCall with a null second argument runs, but a null target throws
        // NullPointerException.
        assertThrows(NullPointerException.class, () -> new TaskRunnable(null, 17, null).run());
    }
}
