/*
 * Runs one of 29 numbered deferred actions, or a default action, chosen by the integer kind. Each
 * case reads the two untyped fields target and payload and casts them to the types that case
 * needs, so the creator must pair kind with matching objects or run throws ClassCastException. The
 * cases cover menu popups, activity recreation, fragment and work scheduling, thread wrappers, ad
 * loading, API connection and sign-in results, and a long analytics start-up sequence plus smaller
 * consent, session and service actions on the worker thread. Kind 18 can repost the same instance
 * to the worker thread, and kind 29 or any unmatched kind queues a runnable on a measurement
 * engine.
 */
package app.dispatch;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Process;
import android.os.RemoteException;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import androidx.fragment.app.FragmentTransition;
import androidx.fragment.app.SpecialEffectsOperation;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import com.google.android.gms.internal.measurement.BundleReceiver;
import com.google.android.gms.internal.measurement.InitializationParams;
import com.google.android.gms.internal.measurement.ManifestConsentFeature;
import com.google.android.gms.internal.measurement.TcfPreferenceListener;
import com.google.android.gms.internal.measurement.TriggerApiFeature;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

import adlogging.AdLogger;
import ads.AdLoadRequest;
import ads.AdLoaderClient;
import ads.BaseAdLayout;
import adsinternal.AdOverlayHost;
import adsinternal.AdRequestData;
import adsinternal.RequestConverter;
import analytics.AnalyticsCore;
import analytics.ApiComponent;
import analytics.AppIdentity;
import analytics.AppMetadata;
import analytics.AppStateTracker;
import analytics.ConditionalProperty;
import analytics.ConsentSettings;
import analytics.ConsentType;
import analytics.ConsentUpdateTask;
import analytics.ConsentValue;
import analytics.DefaultParamsTask;
import analytics.DelayedTask;
import analytics.DmaConsent;
import analytics.EngineBinder;
import analytics.EventApi;
import analytics.EventLog;
import analytics.Flag;
import analytics.Flags;
import analytics.InitParams;
import analytics.LocalStore;
import analytics.LogChannel;
import analytics.LongPref;
import analytics.MeasurementBinder;
import analytics.MeasurementConfig;
import analytics.MeasurementEngine;
import analytics.MeasurementPrefs;
import analytics.MeasurementUtils;
import analytics.ScreenInfo;
import analytics.ServiceClient;
import analytics.ServiceLink;
import analytics.ServiceProvider;
import analytics.SessionTracker;
import analytics.StringPref;
import analytics.TcfRefresher;
import analytics.TriggerUploadTask;
import analytics.TriggerUri;
import analytics.WorkerThread;
import api.ApiConnection;
import api.ClientConnection;
import api.QueuedCall;
import api.SignInHandler;
import checks.Require;
import client.ApiClient;
import common.AccountAccessor;
import common.AccountAccessorProxy;
import common.AccountResolution;
import compat.ActivityRecreation;
import compat.RecreationCallbacks;
import concurrent.ObservableFuture;
import constraints.ConstraintWatcher;
import dynamic.Unwrapper;
import dynamic.WrappedObject;
import executors.TaskThreadFactory;
import hooks.EventHook;
import menu.MenuCallback;
import menu.MenuModel;
import model.WorkRecord;
import packages.PackageCheck;
import receivercompat.ReceiverApi26;
import receivercompat.ReceiverApi33;
import receivers.TriggerReceiver;
import scheduler.DelayedWorkRunner;
import session.SessionController;
import signin.SignInReply;
import status.ConnectionStatus;
import support.ErrorReporter;
import support.ThreadCheck;
import trackers.StateTracker;
import util.SerialTaskQueue;
import util.StorageConsentHelper;
import work.RetryResult;
import work.WorkLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runnable that performs one of several deferred tasks, chosen by {@code kind}.
 */
public final class TaskRunnable implements Runnable {
    /**
     * The object the chosen case mainly acts on, or its data, depending on kind: a MenuPresenter
     * for kind 0, the Runnable to run for kind 8 and the default branch, a token String for kind
     * 22.
     */
    public final Object target;
    /**
     * The second argument of the chosen case; its type also depends on kind, for example the
     * OverflowMenuPopup for kind 0 or the MeasurementEngine for the default branch.
     */
    public final Object payload;
    /**
     * Selects the branch in run; each of 0 to 28 has its own case, and every other value,
     * including the 29 set by the engine constructor and any negative number, reaches the default
     * branch.
     */
    public final int kind;

    /**
     * Stores the arguments unchanged; it sets the same fields as the third constructor, and only
     * the parameter order differs, so callers must pass target before kind here.
     */
    public TaskRunnable(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Fixes kind at 29, which has no case, so run takes the default branch and adds the runnable
     * to the engine's pending list.
     */
    public TaskRunnable(MeasurementEngine engine, Runnable runnable) {
        this.kind = 29;
        this.payload = engine;
        this.target = runnable;
    }

    /**
     * Same fields as the first constructor with payload first and kind last; swapping the two
     * objects makes run cast them to the wrong types.
     */
    public TaskRunnable(Object payload, Object target, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }

    /**
     * Notifies the menu callback of a mode change, then shows or records the overflow popup only
     * while the menu view is attached to a window, and finally clears pendingOpenRunnable on every
     * path so a later open request can post a new runnable.
     */
    private void applyPendingState() {
        View anchor;
        // Both the menu and its callback may be null; either one being null just skips the
        // notification.
        MenuModel menuModel = ((MenuPresenter) target).menu;
        if (menuModel != null) {
            MenuCallback callback = menuModel.callback;
            if (callback != null) {
                callback.onModeChanged(menuModel);
            }
        }
        // A null window token means the view is not attached to a window, so the popup is neither
        // shown nor recorded as overflowPopup in that case.
        anchor = (View) ((MenuPresenter) target).menuView;
        if (anchor != null && anchor.getWindowToken() != null) {
            OverflowMenuPopup popup = (OverflowMenuPopup) payload;
            // A popup that is already showing is only recorded; one that is not showing and has no
            // anchor view is left unshown and not recorded.
            if (!popup.isShowing()) {
                // Only shown when the popup has something to anchor to
                if (popup.anchorView != null) {
                    popup.show(0, 0, false, false);
                    ((MenuPresenter) target).overflowPopup = popup;
                }
            } else {
                ((MenuPresenter) target).overflowPopup = popup;
            }
        }
        ((MenuPresenter) target).pendingOpenRunnable = null;
    }

    /**
     * Calls a stop method by reflection on payload, passing target and false, and preferring the
     * variant that also takes a reason string when that method was resolved. If neither method was
     * resolved, invoking on null throws NullPointerException, which the first catch swallows
     * without logging.
     */
    private void stopActivity() {
        Method method;
        try {
            method = ActivityRecreation.stopWithReason;
            if (method != null) {
                method.invoke(payload, target, false, "AppCompat recreation");
            } else {
                method = ActivityRecreation.stopWithoutReason;
                method.invoke(payload, target, false);
            }
        } catch (RuntimeException runtimeException) {
            // The class is compared exactly, so subclasses such as IllegalStateException are
            // swallowed silently and only a plain RuntimeException with this message prefix
            // propagates. Exceptions thrown inside the invoked method arrive wrapped in
            // InvocationTargetException, which is not a RuntimeException, so they reach the
            // logging catch below.
            if (runtimeException.getClass() == RuntimeException.class
                    && runtimeException.getMessage() != null
                    && runtimeException.getMessage().startsWith("Unable to stop")) {
                throw runtimeException;
            }
        } catch (Throwable th) {
            // Logged and swallowed, so the caller carries on after a failed stop.
            Log.e("ActivityRecreator", "Exception while invoking performStopActivity", th);
        }
    }

    @Override
    public final void run() {
        // Each case ends in return, so no case falls through into the next.
        switch (kind) {
            case 0:
                applyPendingState();
                return;
            // Kind 1 records target as the activity being recreated on the callbacks object in
            // payload.
            case 1:
                ((RecreationCallbacks) payload).recreatingActivity = target;
                return;
            // Kind 2 removes the lifecycle callbacks in target from the Application in payload.
            case 2:
                ((Application) payload).unregisterActivityLifecycleCallbacks((RecreationCallbacks) target);
                return;
            case 3:
                stopActivity();
                return;
            // Kind 4 sets every view in the payload list to INVISIBLE, which hides them but,
            // unlike GONE, keeps their space in the layout.
            case 4:
                FragmentTransition.setViewVisibility((ArrayList) payload, View.INVISIBLE);
                return;
            // Kind 5 marks the effects operation in payload complete.
            case 5:
                ((SpecialEffectsOperation) payload).complete();
                return;
            // Kind 6 logs the record id, then hands the WorkRecord in payload to the scheduler
            // held by the runner in target.
            case 6: {
                WorkRecord workRecord = (WorkRecord) payload;
                WorkLog.instance().debug(DelayedWorkRunner.TAG, "Scheduling work " + workRecord.id);
                ((DelayedWorkRunner) target).scheduler.schedule(workRecord);
                return;
            }
            // Kind 7 pushes the tracker's current state to each watcher in the payload list; the
            // state is read again from the tracker for every watcher, and each watcher stores it
            // before its callback is updated.
            case 7: {
                List<ConstraintWatcher> list = (List<ConstraintWatcher>) payload;
                for (ConstraintWatcher watcher : list) {
                    Object state = ((StateTracker) target).currentState;
                    watcher.currentValue = state;
                    watcher.updateCallback(watcher.callback, state);
                }
                return;
            }
            // Kind 8 runs target, and the finally block advances the serial queue even when target
            // throws; the exception still propagates after scheduleNext returns.
            case 8: {
                Runnable runnable = (Runnable) target;
                try {
                    runnable.run();
                } finally {
                    ((SerialTaskQueue) payload).scheduleNext();
                }
                return;
            }
            // Kind 9 settles the worker's future while holding mLock, so the unmet-constraints
            // check and the set are atomic with respect to other code that locks mLock. Unmet
            // constraints give a RetryResult; otherwise the future is chained to the payload
            // future and completes when that one does.
            case 9:
                synchronized (((ConstraintTrackingWorker) target).mLock) {
                    if (((ConstraintTrackingWorker) target).mAreConstraintsUnmet) {
                        ((ConstraintTrackingWorker) target).mFuture.set(new RetryResult());
                    } else {
                        ((ConstraintTrackingWorker) target).mFuture.setFuture((ObservableFuture) payload);
                    }
                }
                return;
            case 10:
                // The background priority is set on the current thread and stays in effect for
                // whatever runs on that thread afterwards.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                ((Runnable) payload).run();
                return;
            // Kind 11 runs payload on the current thread with the factory's rules: with
            // preventNetwork set, any network access on this thread kills the process through
            // StrictMode, and that policy stays on the thread for later work. Any Throwable from
            // the task goes to the factory's error strategy instead of propagating.
            case 11: {
                TaskThreadFactory factory = (TaskThreadFactory) target;
                if (factory.preventNetwork) {
                    StrictMode.setThreadPolicy(
                            new StrictMode.ThreadPolicy.Builder().detectNetwork().penaltyDeath().build());
                }
                try {
                    ((Runnable) payload).run();
                    return;
                } catch (Throwable th) {
                    factory.errorStrategy.handle(th);
                    return;
                }
            }
            // Kind 12 unwraps target and adds it to the host's container; the unwrapped object
            // must be a View or the cast throws.
            case 12: {
                AdOverlayHost overlayHost = (AdOverlayHost) payload;
                View view = (View) Unwrapper.unwrap((WrappedObject) target);
                overlayHost.container.addView(view);
                return;
            }
            // Kind 13 converts the request into its parcel form with the client's context and
            // calls the remote loader. A RemoteException is only logged as a warning, so the
            // caller gets no failure signal.
            case 13: {
                AdLoaderClient loaderClient = (AdLoaderClient) payload;
                AdRequestData requestData = (AdRequestData) target;
                try {
                    loaderClient.loader.loadAd(RequestConverter.toParcel(loaderClient.context, requestData));
                    return;
                } catch (RemoteException e) {
                    AdLogger.warn("Failed to load ad.", e);
                    return;
                }
            }
            // Kind 14 starts the load through the layout's ad manager; only IllegalStateException
            // is caught and reported under the fixed tag with the layout's context, and other
            // exceptions propagate.
            case 14: {
                BaseAdLayout adLayout = (BaseAdLayout) payload;
                AdLoadRequest loadRequest = (AdLoadRequest) target;
                try {
                    adLayout.adManager.load(loadRequest.internalRequest);
                    return;
                } catch (IllegalStateException e) {
                    ErrorReporter.forContext(adLayout.getContext()).report("BaseAdView.loadAd", e);
                    return;
                }
            }
            // Kind 15 handles a connection result for the connection in target, and does nothing
            // when the manager holds no ApiConnection for its key. With code 0 the connection is
            // marked connected and the remote service is requested; any non-zero code, or a
            // SecurityException while requesting, ends in onFailure.
            case 15: {
                ClientConnection connection = (ClientConnection) target;
                ApiConnection apiConnection = connection.manager.connections.get(connection.key);
                if (apiConnection != null) {
                    ConnectionStatus status = (ConnectionStatus) payload;
                    if (status.code == 0) {
                        connection.connected = true;
                        // Clients that need sign-in request the service only with the accessor and
                        // scopes stored by a successful sign-in, handled by kind 16; without them
                        // the method returns and kind 16 requests it later.
                        if (connection.client.requiresSignIn()) {
                            if (connection.connected) {
                                AccountAccessor accessor = connection.accessor;
                                if (accessor != null) {
                                    connection.client.getRemoteService(accessor, connection.scopes);
                                    return;
                                }
                            }
                            return;
                        }
                        // Clients without sign-in request the service with no accessor and their
                        // own scopes.
                        try {
                            ApiClient apiClient = connection.client;
                            apiClient.getRemoteService(null, apiClient.getScopes());
                            return;
                        } catch (SecurityException e) {
                            Log.e("GoogleApiManager", "Failed to get service from broker. ", e);
                            connection.client.disconnect("Failed to get service from broker.");
                            // Replacing status makes the onFailure call below report code 10
                            // rather than the original success code 0.
                            status = new ConnectionStatus(10);
                        }
                    }
                    // Reached for any non-zero result code and after a SecurityException; the
                    // second argument is always null here.
                    apiConnection.onFailure(status, null);
                }
                return;
            }
            // Kind 16 processes a sign-in reply. A non-zero outer status, a non-zero resolution
            // status, or a missing accessor or scopes each end in onSignInFailed, the
            // missing-value case with code 4. On success the accessor and scopes are stored on the
            // connection. The resolution must be non-null, or Require.notNull fails.
            case 16: {
                SignInHandler handler = (SignInHandler) target;
                SignInReply reply = (SignInReply) payload;
                ConnectionStatus status = reply.status;
                if (status.code == 0) {
                    AccountResolution resolution = reply.resolution;
                    Require.notNull(resolution);
                    status = resolution.status;
                    if (status.code == 0) {
                        ClientConnection connection = handler.connection;
                        IBinder iBinder = resolution.accessorBinder;
                        AccountAccessor accessor;
                        if (iBinder == null) {
                            accessor = null;
                        } else {
                            // For a binder in the same process, queryLocalInterface returns the
                            // object itself; for a binder in another process it returns null, and
                            // a proxy is built to make the cross-process calls.
                            IInterface localInterface = iBinder.queryLocalInterface(
                                    "com.google.android.gms.common.internal.IAccountAccessor");
                            accessor = localInterface instanceof AccountAccessor ? (AccountAccessor) localInterface
                                    : new AccountAccessorProxy(iBinder,
                                            "com.google.android.gms.common.internal.IAccountAccessor", 2);
                        }
                        Set scopes;
                        if (accessor != null && (scopes = handler.scopes) != null) {
                            connection.accessor = accessor;
                            connection.scopes = scopes;
                            // If the connection result has not arrived yet, the request waits;
                            // kind 15 then uses the accessor and scopes stored just above.
                            if (connection.connected) {
                                connection.client.getRemoteService(accessor, scopes);
                            }
                        } else {
                            Log.wtf("GoogleApiManager", "Received null response from onSignInSuccess", new Exception());
                            connection.onSignInFailed(new ConnectionStatus(4));
                        }
                    } else {
                        Log.wtf("SignInCoordinator", "Sign-in succeeded with resolve account failure: " + status,
                                new Exception());
                        handler.connection.onSignInFailed(status);
                    }
                } else {
                    handler.connection.onSignInFailed(status);
                }
                // Runs on every path, success or failure, so the sign-in client is released once a
                // reply is handled.
                handler.signInClient.disconnect();
                return;
            }
            // Kind 17 only calls getClass on target, so its sole effect is an exception when
            // target is null or not a QueuedCall.
            case 17:
                ((QueuedCall) target).getClass();
                return;
            // Kind 18 prepares the provider, and when called on the main thread reposts this same
            // instance to the worker and returns, so the task part runs off the main thread. On
            // the worker the task runs only if scheduledTime was non-zero.
            case 18: {
                ServiceProvider provider = (ServiceProvider) payload;
                provider.prepare();
                if (ThreadCheck.isMainThread()) {
                    provider.worker().post(this);
                    return;
                }
                // scheduledTime is cleared before running. For example, a value of 1500 makes
                // wasScheduled true, resets the field to 0 and runs the task once; a second
                // delivery of the same runnable then reads 0 and skips it.
                boolean wasScheduled = ((DelayedTask) target).scheduledTime != 0L;
                ((DelayedTask) target).scheduledTime = 0L;
                if (wasScheduled) {
                    ((DelayedTask) target).runTask();
                }
                return;
            }
            // Kind 19 starts the analytics core on its worker thread in two stages. The first
            // stage creates and starts the state tracker, identity, local store and service
            // client, initializes the utils, prefs and identity, logs start-up hints and sets
            // initialized. The second stage applies consent and DMA defaults, enables TCF, records
            // first open, handles app id changes, starts collection and trigger uploads, and
            // finally marks start-up done.
            case 19: {
                AnalyticsCore core = (AnalyticsCore) target;
                InitParams params = (InitParams) payload;
                WorkerThread worker = core.worker;
                AnalyticsCore.requireActive(worker);
                worker.assertOnWorker();
                // Each new component is assigned to the core right away, because the later steps
                // reach the components through the core.
                AppStateTracker stateTracker = new AppStateTracker(core);
                stateTracker.register();
                core.appStateTracker = stateTracker;
                long configVersion = params.configVersion;
                AppIdentity identity = new AppIdentity(core);
                // The token fields are cleared before start, so the identity starts with only the
                // config version from the init parameters.
                identity.tokenTimestamp = 0L;
                identity.instanceToken = null;
                identity.configVersion = configVersion;
                identity.start();
                core.appIdentity = identity;
                LocalStore localStore = new LocalStore(core);
                localStore.start();
                core.localStore = localStore;
                ServiceClient serviceClient = new ServiceClient(core);
                serviceClient.start();
                core.serviceClient = serviceClient;
                MeasurementUtils utils = core.utils;
                // The utils, prefs and identity each follow the same pattern: throw if already
                // started, run onInit, increment the core's shared counter, then set started.
                // Running kind 19 twice for the same core therefore throws at the first of these
                // checks.
                if (utils.started) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                utils.onInit();
                ((AnalyticsCore) utils.core).initializedComponents.incrementAndGet();
                utils.started = true;
                MeasurementPrefs prefs = core.prefs;
                if (prefs.started) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                prefs.onInit();
                ((AnalyticsCore) prefs.core).initializedComponents.incrementAndGet();
                prefs.started = true;
                AppIdentity appIdentity = core.appIdentity;
                if (appIdentity.started) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                appIdentity.onInit();
                ((AnalyticsCore) appIdentity.core).initializedComponents.incrementAndGet();
                appIdentity.started = true;
                EventLog log = core.log;
                AnalyticsCore.requireActive(log);
                LogChannel info = log.info;
                info.messageWith(102001L, "App measurement initialized, version");
                AnalyticsCore.requireActive(log);
                info.message("To enable debug logging run: adb shell setprop log.tag.FA VERBOSE");
                String debugAppId = identity.debugAppId();
                // The debug-mode hint is logged only when the core has no client id; which hint is
                // logged depends on whether the debug app id matches the configured debug app.
                if (TextUtils.isEmpty(core.clientId)) {
                    String hint;
                    if (utils.matchesDebugApp(debugAppId, core.config.debugApp)) {
                        AnalyticsCore.requireActive(log);
                        hint = "Faster debug mode event logging enabled. To disable, run:\n  adb shell setprop debug.firebase.analytics.app .none.";
                    } else {
                        AnalyticsCore.requireActive(log);
                        hint = "To enable faster debug mode event logging run:\n  adb shell setprop debug.firebase.analytics.app "
                                + debugAppId;
                    }
                    info.message(hint);
                }
                AnalyticsCore.requireActive(log);
                log.debug.message("Debug-level message logging enabled");
                // The counter from the init blocks is checked against the expected number. For
                // example, expecting 5 with only 4 counted logs an error with both numbers, but
                // initialized is still set and start-up goes on.
                int expected = core.expectedComponents;
                AtomicInteger initializedCount = core.initializedComponents;
                if (expected != initializedCount.get()) {
                    AnalyticsCore.requireActive(log);
                    log.error.messageWithBoth(expected, initializedCount.get(), "Not all components initialized");
                }
                core.initialized = true;

                // The second stage reads the same target and payload again into new locals;
                // startCore is the same object as core.
                AnalyticsCore startCore = (AnalyticsCore) target;
                InitializationParams initData = ((InitParams) payload).initData;
                WorkerThread startWorker = startCore.worker;
                AnalyticsCore.requireActive(startWorker);
                startWorker.assertOnWorker();
                TriggerApiFeature.check();
                Flag triggerFlag = Flags.triggerApi;
                MeasurementConfig config = startCore.config;
                // The trigger broadcast receiver is registered only when the trigger flag is
                // enabled and the utils report trigger status 1.
                boolean triggersEnabled = config.isEnabled(null, triggerFlag);
                MeasurementUtils startUtils = startCore.utils;
                if (triggersEnabled) {
                    AnalyticsCore.requireStarted(startUtils);
                    startUtils.assertOnWorker();
                    if (startUtils.triggerApiStatus() == 1L) {
                        startUtils.assertOnWorker();
                        IntentFilter filter = new IntentFilter();
                        filter.addAction("com.google.android.gms.measurement.TRIGGERS_AVAILABLE");
                        AnalyticsCore owner = (AnalyticsCore) startUtils.core;
                        TriggerReceiver receiver = new TriggerReceiver(owner);
                        Context context = startUtils.context();
                        int sdk = Build.VERSION.SDK_INT;
                        // RECEIVER_EXPORTED exists from API 33 and the flags overload of
                        // registerReceiver from API 26, so both of these paths register the
                        // receiver as exported, and older versions use the plain four-argument
                        // call.
                        if (sdk >= 33) {
                            ReceiverApi33.register(context, receiver, filter, null, null, Context.RECEIVER_EXPORTED);
                        } else if (sdk >= 26) {
                            ReceiverApi26.register(context, receiver, filter, null, null, Context.RECEIVER_EXPORTED);
                        } else {
                            context.registerReceiver(receiver, filter, null, null);
                        }
                        startUtils.log().debug.message("Registered app receiver");
                    }
                }
                MeasurementPrefs startPrefs = startCore.prefs;
                AnalyticsCore.requireStarted(startPrefs);
                // The stored consent is the fallback state used when no default below applies.
                ConsentSettings storedConsent = startPrefs.consentState();
                ManifestConsentFeature.check();
                Flag manifestFlag = Flags.manifestConsentDefaults;
                boolean useManifestValues = config.isEnabled(null, manifestFlag);
                ConsentType analyticsStorage = ConsentType.ANALYTICS_STORAGE;
                ConsentValue uninitialized = ConsentValue.UNINITIALIZED;
                long startTime = startCore.startTimeMillis;
                EventApi eventApi = startCore.eventApi;
                int storedSource = storedConsent.source;
                ConsentSettings clearedConsent;
                ConsentSettings defaultConsent;
                // Both branches choose defaultConsent the same way; the manifest branch reads
                // tri-state ConsentValues and the other reads nullable Booleans. Manifest values
                // at source -10 win when the prefs allow that source to override. Otherwise, with
                // no app id, bundle defaults at source 30 may apply. With an app id and a stored
                // source of 0, 10, 30 or 40, an empty setting at -10 is applied at once and no
                // default remains.
                if (useManifestValues) {
                    ConsentValue adStorage = config.consentDefault("google_analytics_default_allow_ad_storage", false);
                    ConsentValue analyticsValue = config.consentDefault("google_analytics_default_allow_analytics_storage",
                            false);
                    // For example, with both manifest values uninitialized, a non-empty app id and
                    // stored source 30, the third branch runs: an empty consent at -10 is applied,
                    // defaultConsent stays null, and the stored consent becomes the state.
                    if ((adStorage != uninitialized || analyticsValue != uninitialized) && startPrefs.canOverride(-10)) {
                        EnumMap map = new EnumMap<>(ConsentType.class);
                        map.put(ConsentType.AD_STORAGE, adStorage);
                        map.put(analyticsStorage, analyticsValue);
                        defaultConsent = new ConsentSettings(map, -10);
                    } else if (TextUtils.isEmpty(startCore.identity().gmpAppId())
                            || storedSource != 0 && storedSource != 10 && storedSource != 30 && storedSource != 40) {
                        Bundle bundle;
                        // The bundle is parsed only after the earlier tests pass; it applies only
                        // with an empty app id, a non-null bundle, permission to override with
                        // source 30 and at least one value set, and any failed test leaves
                        // defaultConsent null.
                        if (!TextUtils.isEmpty(startCore.identity().gmpAppId()) || initData == null
                                || (bundle = initData.dataCollectionDefaults) == null || !startPrefs.canOverride(30)
                                || !(defaultConsent = ConsentSettings.fromBundle(30, bundle)).hasAnySet()) {
                            defaultConsent = null;
                        }
                    } else {
                        AnalyticsCore.requireReady(eventApi);
                        clearedConsent = new ConsentSettings(null, null, -10);
                        eventApi.applyConsent(clearedConsent, startTime, false);
                        defaultConsent = null;
                    }
                } else {
                    // Here a null Boolean means the metadata key is absent, and it plays the role
                    // that UNINITIALIZED plays in the manifest branch.
                    Boolean adStorage = config.booleanMeta("google_analytics_default_allow_ad_storage");
                    Boolean analyticsValue = config.booleanMeta("google_analytics_default_allow_analytics_storage");
                    if ((adStorage != null || analyticsValue != null) && startPrefs.canOverride(-10)) {
                        defaultConsent = new ConsentSettings(adStorage, analyticsValue, -10);
                    } else if (TextUtils.isEmpty(startCore.identity().gmpAppId())
                            || storedSource != 0 && storedSource != 10 && storedSource != 30 && storedSource != 40) {
                        Bundle bundle;
                        if (!TextUtils.isEmpty(startCore.identity().gmpAppId()) || initData == null
                                || (bundle = initData.dataCollectionDefaults) == null || !startPrefs.canOverride(30)
                                || !(defaultConsent = ConsentSettings.fromBundle(30, bundle)).hasAnySet()) {
                            defaultConsent = null;
                        }
                    } else {
                        AnalyticsCore.requireReady(eventApi);
                        clearedConsent = new ConsentSettings(null, null, -10);
                        eventApi.applyConsent(clearedConsent, startTime, false);
                        defaultConsent = null;
                    }
                }
                // A chosen default is applied with the strict-ordering flag; with none, the stored
                // consent is kept as it is.
                if (defaultConsent != null) {
                    AnalyticsCore.requireReady(eventApi);
                    eventApi.applyConsent(defaultConsent, startTime,
                            config.isEnabled(null, Flags.strictConsentOrdering));
                } else {
                    defaultConsent = storedConsent;
                }
                AnalyticsCore.requireReady(eventApi);
                eventApi.setConsentState(defaultConsent);
                startPrefs.assertOnWorker();
                // The source of the stored DMA settings decides below whether each default source
                // may replace them.
                int dmaSource = DmaConsent.parse(
                        startPrefs.sharedPreferences().getString("dma_consent_settings", null)).source;
                ManifestConsentFeature.check();
                boolean useManifestDma = config.isEnabled(null, manifestFlag);
                EventLog startLog = startCore.log;
                // The labelled block lets an applied manifest ad_user_data default skip every
                // remaining DMA step. Otherwise, with no app id or a stored DMA source other than
                // 0 and 30, bundle defaults and the personalized-ads property may apply; else the
                // DMA consent is cleared at source -10.
                dmaDefaults: {
                    DmaConsent dmaConsent;
                    Flag orderingFlag;
                    if (useManifestDma) {
                        // The manifest ad personalization value is only logged in this block; it
                        // is not applied here.
                        ConsentValue adPersonalization = config.consentDefault(
                                "google_analytics_default_allow_ad_personalization_signals", true);
                        if (adPersonalization != uninitialized) {
                            AnalyticsCore.requireActive(startLog);
                            startLog.verbose.messageWith(adPersonalization,
                                    "Default ad personalization consent from Manifest");
                        }
                        ConsentValue adUserData = config.consentDefault("google_analytics_default_allow_ad_user_data",
                                true);
                        // The manifest value at source -10 is applied only when hasPrecedence
                        // ranks -10 over the stored DMA source.
                        if (adUserData != uninitialized && ConsentSettings.hasPrecedence(-10, dmaSource)) {
                            AnalyticsCore.requireReady(eventApi);
                            EnumMap map = new EnumMap<>(ConsentType.class);
                            map.put(ConsentType.AD_USER_DATA, adUserData);
                            eventApi.applyDmaConsent(new DmaConsent(map, -10, null, null),
                                    config.isEnabled(null, Flags.strictConsentOrdering));
                            break dmaDefaults;
                        }
                    } else {
                        Boolean adUserData = config.booleanMeta("google_analytics_default_allow_ad_user_data");
                        if (adUserData != null && ConsentSettings.hasPrecedence(-10, dmaSource)) {
                            AnalyticsCore.requireReady(eventApi);
                            dmaConsent = new DmaConsent(-10, adUserData, null, null);
                            orderingFlag = Flags.strictConsentOrdering;
                            eventApi.applyDmaConsent(dmaConsent, config.isEnabled(null, orderingFlag));
                            break dmaDefaults;
                        }
                    }
                    if (TextUtils.isEmpty(startCore.identity().gmpAppId()) || dmaSource != 0 && dmaSource != 30) {
                        bundleDefaults: {
                            if (TextUtils.isEmpty(startCore.identity().gmpAppId()) && initData != null) {
                                Bundle bundle = initData.dataCollectionDefaults;
                                if (bundle != null && ConsentSettings.hasPrecedence(30, dmaSource)) {
                                    DmaConsent fromBundle = DmaConsent.fromBundle(30, bundle);
                                    // The loop stops at the first value that is not UNINITIALIZED.
                                    // For example, with values UNINITIALIZED then GRANTED, the
                                    // first pass continues, the second ends the loop, and the
                                    // consent is applied; if every value is UNINITIALIZED, hasNext
                                    // fails and the block is left.
                                    Iterator iterator = fromBundle.values.values().iterator();
                                    // Only applied when at least one value is set
                                    do {
                                        if (!iterator.hasNext()) {
                                            break bundleDefaults;
                                        }
                                    } while ((ConsentValue) iterator.next() == ConsentValue.UNINITIALIZED);
                                    AnalyticsCore.requireReady(eventApi);
                                    eventApi.applyDmaConsent(fromBundle,
                                            config.isEnabled(null, Flags.strictConsentOrdering));
                                }
                            }
                        }
                        if (TextUtils.isEmpty(startCore.identity().gmpAppId()) && initData != null) {
                            Bundle bundle = initData.dataCollectionDefaults;
                            // allow_personalized_ads is set from the bundle only while the stored
                            // npa setting is null, so a value already stored is not overwritten.
                            if (bundle != null && startPrefs.npaSetting.get() == null) {
                                Boolean adPersonalization = DmaConsent.adPersonalization(bundle);
                                if (adPersonalization != null) {
                                    AnalyticsCore.requireReady(eventApi);
                                    eventApi.setUserProperty(initData.origin, "allow_personalized_ads",
                                            adPersonalization.toString(), false);
                                }
                            }
                        }
                    } else {
                        // With an app id and a stored DMA source of 0 or 30, an empty DMA consent
                        // at -10 is applied.
                        AnalyticsCore.requireReady(eventApi);
                        dmaConsent = new DmaConsent(-10, null, null, null);
                        orderingFlag = Flags.strictConsentOrdering;
                        eventApi.applyDmaConsent(dmaConsent, config.isEnabled(null, orderingFlag));
                    }
                }
                Boolean tcfEnabled = config.booleanMeta("google_analytics_tcf_data_enabled");
                // TCF is enabled when the metadata is absent or true; only an explicit false turns
                // it off.
                if (tcfEnabled == null || tcfEnabled) {
                    AnalyticsCore.requireActive(startLog);
                    startLog.debug.message("TCF client enabled.");
                    AnalyticsCore.requireReady(eventApi);
                    eventApi.assertOnWorker();
                    eventApi.log().debug.message("Register tcfPrefChangeListener.");
                    // The refresher and listener are created once and kept on eventApi.
                    // SharedPreferences holds listeners only weakly, so this field keeps the
                    // registered listener alive.
                    if (eventApi.tcfListener == null) {
                        AnalyticsCore owner = (AnalyticsCore) eventApi.core;
                        eventApi.tcfRefresher = new TcfRefresher(eventApi, owner, 1);
                        eventApi.tcfListener = new TcfPreferenceListener(eventApi, 1);
                    }
                    eventApi.prefs().defaultSharedPreferences()
                            .registerOnSharedPreferenceChangeListener(eventApi.tcfListener);
                    AnalyticsCore.requireReady(eventApi);
                    eventApi.startTcf();
                }
                LongPref firstOpen = startPrefs.firstOpenTime;
                // The first-open time is written only while it is still 0, so later starts keep
                // the original value.
                if (firstOpen.get() == 0L) {
                    AnalyticsCore.requireActive(startLog);
                    startLog.verbose.messageWith(startTime, "Persisting first open");
                    firstOpen.set(startTime);
                }
                AnalyticsCore.requireReady(eventApi);
                StorageConsentHelper consentHelper = eventApi.consentHelper;
                // The stored consent diff is cleared only when the helper is supported and reports
                // that a reset is needed.
                if (consentHelper.isSupported() && consentHelper.needsReset()) {
                    MeasurementPrefs ownerPrefs = ((AnalyticsCore) consentHelper.owner).prefs;
                    AnalyticsCore.requireStarted(ownerPrefs);
                    ownerPrefs.consentDiff.set(null);
                }
                // When the core is not ready, an enabled core logs any missing permissions or
                // components and then a final error, while a disabled one does nothing. A ready
                // core reconciles app ids, caches the instance id, checks feature rollouts, and,
                // if any app id is set, starts collection, resets the session timer and queues
                // default event parameters.
                setup: {
                    if (!startCore.isReady()) {
                        if (startCore.isEnabled()) {
                            AnalyticsCore.requireStarted(startUtils);
                            if (!startUtils.hasPermission("android.permission.INTERNET")) {
                                AnalyticsCore.requireActive(startLog);
                                startLog.error.message("App is missing INTERNET permission");
                            }
                            if (!startUtils.hasPermission("android.permission.ACCESS_NETWORK_STATE")) {
                                AnalyticsCore.requireActive(startLog);
                                startLog.error.message("App is missing ACCESS_NETWORK_STATE permission");
                            }
                            Context context = startCore.context;
                            // The receiver and service checks are skipped for instant apps and
                            // when the config says to skip them.
                            if (!PackageCheck.of(context).isInstantApp() && !config.skipReceiverCheck()) {
                                if (!MeasurementUtils.isReceiverEnabled(context)) {
                                    AnalyticsCore.requireActive(startLog);
                                    startLog.error.message("AppMeasurementReceiver not registered/enabled");
                                }
                                if (!MeasurementUtils.isServiceEnabled(context)) {
                                    AnalyticsCore.requireActive(startLog);
                                    startLog.error.message("AppMeasurementService not registered/enabled");
                                }
                            }
                            AnalyticsCore.requireActive(startLog);
                            startLog.error.message("Uploading is not possible. App measurement disabled");
                        }
                    } else {
                        boolean empty = TextUtils.isEmpty(startCore.identity().gmpAppId());
                        StringPref instanceIdPref = startPrefs.appInstanceId;
                        // The stored ids are left alone only when both the GMP and AdMob app ids
                        // are empty.
                        appIds: {
                            if (empty) {
                                AppIdentity currentIdentity = startCore.identity();
                                currentIdentity.assertStarted();
                                if (TextUtils.isEmpty(currentIdentity.admobAppId)) {
                                    break appIds;
                                }
                            }
                            startCore.assertOnWorker();
                            String gmpAppId = startCore.identity().gmpAppId();
                            startPrefs.assertOnWorker();
                            String storedGmpAppId = startPrefs.sharedPreferences().getString("gmp_app_id", null);
                            AppIdentity currentIdentity = startCore.identity();
                            currentIdentity.assertStarted();
                            String admobAppId = currentIdentity.admobAppId;
                            startPrefs.assertOnWorker();
                            // A change in either app id resets local state: the prefs file is
                            // cleared except for measurement_enabled, the local store is reset,
                            // the service connection is reopened, first open is set to now and the
                            // instance id is dropped.
                            if (MeasurementUtils.appIdChanged(gmpAppId, storedGmpAppId, admobAppId,
                                    startPrefs.sharedPreferences().getString("admob_app_id", null))) {
                                AnalyticsCore.requireActive(startLog);
                                startLog.info.message("Rechecking which service to use due to a GMP App Id change");
                                startPrefs.assertOnWorker();
                                Boolean measurementEnabled;
                                if (startPrefs.sharedPreferences().contains("measurement_enabled")) {
                                    measurementEnabled = startPrefs.sharedPreferences()
                                            .getBoolean("measurement_enabled", true);
                                } else {
                                    measurementEnabled = null;
                                }
                                SharedPreferences.Editor editor = startPrefs.sharedPreferences().edit();
                                // clear removes every key, including both stored app ids; they are
                                // written again just below.
                                editor.clear();
                                editor.apply();
                                // Keep the measurement switch across the reset
                                if (measurementEnabled != null) {
                                    startPrefs.assertOnWorker();
                                    SharedPreferences.Editor editor2 = startPrefs.sharedPreferences().edit();
                                    editor2.putBoolean("measurement_enabled", measurementEnabled);
                                    editor2.apply();
                                }
                                AnalyticsCore.requireReady(startCore.localStore);
                                startCore.localStore.reset();
                                // The service connection is closed before it is reopened, so the
                                // new connection follows the reset.
                                startCore.serviceClient.disconnect();
                                startCore.serviceClient.connect();
                                firstOpen.set(startTime);
                                instanceIdPref.set(null);
                            }
                            // The current ids are stored on every ready start, so the next start
                            // compares against these values.
                            String newGmpAppId = startCore.identity().gmpAppId();
                            startPrefs.assertOnWorker();
                            SharedPreferences.Editor editor = startPrefs.sharedPreferences().edit();
                            editor.putString("gmp_app_id", newGmpAppId);
                            editor.apply();
                            AppIdentity latestIdentity = startCore.identity();
                            latestIdentity.assertStarted();
                            String newAdmobAppId = latestIdentity.admobAppId;
                            startPrefs.assertOnWorker();
                            SharedPreferences.Editor editor2 = startPrefs.sharedPreferences().edit();
                            editor2.putString("admob_app_id", newAdmobAppId);
                            editor2.apply();
                        }
                        // Without analytics storage consent the stored instance id is cleared
                        // before it is handed to eventApi.
                        if (!startPrefs.consentState().isGranted(analyticsStorage)) {
                            instanceIdPref.set(null);
                        }
                        AnalyticsCore.requireReady(eventApi);
                        eventApi.setCachedInstanceId(instanceIdPref.get());
                        AnalyticsCore.requireStarted(startUtils);
                        // Loading the class only tests whether it is present; when it is missing,
                        // any stored feature rollouts are cleared with a warning.
                        try {
                            startUtils.context().getClassLoader()
                                    .loadClass("com.google.firebase.remoteconfig.FirebaseRemoteConfig");
                        } catch (ClassNotFoundException e) {
                            StringPref rollouts = startPrefs.featureRollouts;
                            if (!TextUtils.isEmpty(rollouts.get())) {
                                AnalyticsCore.requireActive(startLog);
                                startLog.warn.message("Remote config removed with active feature rollouts");
                                rollouts.set(null);
                            }
                        }
                        // With both app ids empty the setup ends here, so collection is not
                        // started and no service calls are made.
                        if (TextUtils.isEmpty(startCore.identity().gmpAppId())) {
                            AppIdentity currentIdentity = startCore.identity();
                            currentIdentity.assertStarted();
                            if (TextUtils.isEmpty(currentIdentity.admobAppId)) {
                                break setup;
                            }
                        }
                        boolean enabled = startCore.isEnabled();
                        SharedPreferences storedPrefs = startPrefs.preferences;
                        // The deferred-collection flag is written only when it has never been
                        // stored and the deactivated metadata is not true; it is the inverse of
                        // enabled, for example true when collection is disabled.
                        if (storedPrefs == null || !storedPrefs.contains("deferred_analytics_collection")) {
                            Boolean deactivated = config.booleanMeta("firebase_analytics_collection_deactivated");
                            if (deactivated == null || !deactivated) {
                                startPrefs.setDeferredCollection(!enabled);
                            }
                        }
                        if (enabled) {
                            AnalyticsCore.requireReady(eventApi);
                            eventApi.startCollection();
                        }
                        SessionTracker sessionTracker = startCore.sessionTracker;
                        AnalyticsCore.requireReady(sessionTracker);
                        sessionTracker.timer.reset();
                        startCore.service().fetchAppInstanceId(new AtomicReference<>());
                        ServiceClient client = startCore.service();
                        Bundle defaults = startPrefs.defaultEventParams.bundle();
                        client.assertOnWorker();
                        client.assertStarted();
                        AppMetadata metadata = client.appMetadata(false);
                        // The default event parameters from prefs are queued on the service client
                        // together with its current app metadata.
                        client.enqueue(new DefaultParamsTask(client, metadata, defaults, 0));
                    }
                }
                TriggerApiFeature.check();
                // The upload thread is started under the same flag and status check as the
                // receiver registration above, separately from the worker thread.
                if (config.isEnabled(null, Flags.triggerApi)) {
                    AnalyticsCore.requireStarted(startUtils);
                    startUtils.assertOnWorker();
                    if (startUtils.triggerApiStatus() == 1L) {
                        AnalyticsCore.requireReady(eventApi);
                        TriggerUploadTask uploadTask = new TriggerUploadTask(eventApi, 0);
                        new Thread(uploadTask).start();
                    }
                }
                // Set last, so an exception at any earlier step leaves start-up not marked done.
                startPrefs.startupDone.update(true);
                return;
            }
            // Kind 20 clears the conditional property when its value is null and sets it
            // otherwise; the app id must be non-null, and nothing happens when the engine has no
            // metadata for that app.
            case 20:
                ((EngineBinder) target).engine.checkInitialized();
                if (((ConditionalProperty) payload).property.value() == null) {
                    MeasurementEngine engine = ((EngineBinder) target).engine;
                    ConditionalProperty property = (ConditionalProperty) payload;
                    String appId = property.appId;
                    Require.notNull(appId);
                    AppMetadata metadata = engine.appMetadata(appId);
                    if (metadata != null) {
                        engine.clearProperty(property, metadata);
                    }
                } else {
                    MeasurementEngine engine = ((EngineBinder) target).engine;
                    ConditionalProperty property = (ConditionalProperty) payload;
                    String appId = property.appId;
                    Require.notNull(appId);
                    AppMetadata metadata = engine.appMetadata(appId);
                    if (metadata != null) {
                        engine.setProperty(property, metadata);
                    }
                }
                return;
            // Kind 21 queues new triggers only on API 30 and above; on older versions the list is
            // ignored. For example, with last time 1000 stored for a source, a trigger at 1000 is
            // skipped and one at 1001 is queued. The flush runs even when nothing was added.
            case 21: {
                EventApi eventApi = (EventApi) payload;
                List<TriggerUri> triggers = (List<TriggerUri>) target;
                eventApi.assertOnWorker();
                if (Build.VERSION.SDK_INT >= 30) {
                    SparseArray<Long> lastTriggerTimes = eventApi.prefs().lastTriggerTimes();
                    for (TriggerUri trigger : triggers) {
                        // Skip triggers that are not newer than the last one seen for this source
                        if (lastTriggerTimes.contains(trigger.source)
                                && lastTriggerTimes.get(trigger.source) >= trigger.timestamp) {
                            continue;
                        }
                        eventApi.pendingTriggers().add(trigger);
                    }
                    eventApi.flushTriggers();
                }
                return;
            }
            // Kind 22 stores the new token, and resets it through the identity only when a
            // previous token existed and differs. For example, null to "a" just stores "a", while
            // "a" to "b" also triggers resetToken.
            case 22: {
                ApiComponent component = (EventApi) payload;
                String newToken = (String) target;
                AppIdentity identity = component.identity();
                String currentToken = identity.instanceToken;
                boolean changed = currentToken != null && !currentToken.equals(newToken);
                identity.instanceToken = newToken;
                if (changed) {
                    component.identity().resetToken();
                }
                return;
            }
            // Kind 23 installs the event hook: setting null, or the same hook again, is always
            // allowed, while a different non-null hook is allowed only when none is set; otherwise
            // Require.state fails with the message.
            case 23: {
                EventApi eventApi = ((AppMeasurementDynamiteService) target).core.eventApi;
                AnalyticsCore.requireReady(eventApi);
                EventHook hook = (EventHook) payload;
                eventApi.assertOnWorker();
                eventApi.assertStarted();
                if (hook != null) {
                    EventHook currentHook = eventApi.eventHook;
                    if (hook != currentHook) {
                        Require.state("EventInterceptor already set.", currentHook == null);
                    }
                }
                eventApi.eventHook = hook;
                return;
            }
            // Kind 24 returns the session id only with analytics storage consent, an unexpired
            // session at the current clock time and a non-zero stored id; in every other case the
            // receiver gets null.
            case 24: {
                SessionController session = ((EventApi) target).session();
                Long sessionId;
                if (!session.prefs().consentState().isGranted(ConsentType.ANALYTICS_STORAGE)) {
                    session.log().notice.message("Analytics storage consent denied; will not get session id");
                    sessionId = null;
                } else {
                    MeasurementPrefs prefs = session.prefs();
                    if (!prefs.isSessionExpired(session.clock().currentTimeMillis())
                            && session.prefs().sessionId.get() != 0L) {
                        sessionId = session.prefs().sessionId.get();
                    } else {
                        sessionId = null;
                    }
                }
                if (sessionId != null) {
                    MeasurementUtils utils = ((AnalyticsCore) ((EventApi) target).core).utils;
                    AnalyticsCore.requireStarted(utils);
                    utils.sendLong((BundleReceiver) payload, sessionId);
                } else {
                    // Only this null reply catches RemoteException, which is logged as an error
                    // instead of propagating.
                    try {
                        ((BundleReceiver) payload).send(null);
                    } catch (RemoteException e) {
                        EventLog log = ((AnalyticsCore) ((EventApi) target).core).log;
                        AnalyticsCore.requireActive(log);
                        log.error.messageWith(e, "getSessionId failed with exception");
                    }
                }
                return;
            }
            // Kind 25 passes the payload Boolean, which may be null, to setCollectionEnabled with
            // true as the second argument.
            case 25:
                ((EventApi) target).setCollectionEnabled((Boolean) payload, true);
                return;
            // Kind 26 stores the proposed DMA consent only when its source has precedence over the
            // stored source, and then sends it to the service. A lower-precedence proposal is only
            // logged with its source.
            case 26: {
                MeasurementPrefs prefs = ((EventApi) target).prefs();
                DmaConsent proposed = (DmaConsent) payload;
                prefs.assertOnWorker();
                DmaConsent stored = DmaConsent.parse(prefs.sharedPreferences().getString("dma_consent_settings", null));
                if (ConsentSettings.hasPrecedence(proposed.source, stored.source)) {
                    SharedPreferences.Editor editor = prefs.sharedPreferences().edit();
                    editor.putString("dma_consent_settings", proposed.serialized);
                    editor.apply();
                    EventLog log = ((EventApi) target).log();
                    log.verbose.messageWith(proposed, "Setting DMA consent(FE)");
                    ServiceClient client = ((EventApi) target).serviceClient();
                    client.assertOnWorker();
                    client.assertStarted();
                    // An update task is queued when the remote service is unavailable or reports
                    // version 241200 or higher; otherwise consent is sent to the service directly.
                    if (!client.isRemoteAvailable() || client.utils().gmsVersion() >= 241200) {
                        client.enqueue(new ConsentUpdateTask(client, 1));
                    } else {
                        client.sendConsent(false);
                    }
                } else {
                    EventLog log = ((EventApi) target).log();
                    log.info.messageWith(proposed.source, "Lower precedence consent source ignored, proposed source");
                }
                return;
            }
            // Kind 27 sends the current screen to the bound service. A null screen is sent as id 0
            // with null name and class, the idle timer is reset only after a successful call, and
            // a missing binder or a RemoteException is just logged.
            case 27: {
                ServiceClient client = (ServiceClient) target;
                MeasurementBinder binder = client.binder;
                if (binder == null) {
                    client.log().error.message("Failed to send current screen to service");
                } else {
                    try {
                        ScreenInfo screen = (ScreenInfo) payload;
                        if (screen == null) {
                            binder.setCurrentScreen(0L, null, null, client.context().getPackageName());
                        } else {
                            binder.setCurrentScreen(screen.id, screen.name, screen.className,
                                    client.context().getPackageName());
                        }
                        client.resetIdleTimer();
                    } catch (RemoteException e) {
                        client.log().error.messageWith(e,
                                "Failed to send current screen to the service");
                    }
                }
                return;
            }
            // Kind 28 handles a service disconnect: a held binder is dropped and a reconnect
            // started, while an already-null binder means nothing is done, so repeated disconnect
            // notices reconnect only once.
            case 28: {
                ServiceClient client = ((ServiceLink) target).client;
                ComponentName componentName = (ComponentName) payload;
                client.assertOnWorker();
                if (client.binder != null) {
                    client.binder = null;
                    client.log().verbose.messageWith(componentName, "Disconnected from device MeasurementService");
                    client.assertOnWorker();
                    client.connect();
                }
                return;
            }
            // The default branch must run on the engine's worker; it creates the pending list on
            // first use, appends the runnable from target and then processes the engine's queue.
            default: {
                MeasurementEngine engine = (MeasurementEngine) payload;
                engine.checkInitialized();
                Runnable task = (Runnable) target;
                engine.worker().assertOnWorker();
                if (engine.pendingTasks == null) {
                    engine.pendingTasks = new ArrayList<>();
                }
                engine.pendingTasks.add(task);
                engine.processQueue();
                return;
            }
        }
    }
}
