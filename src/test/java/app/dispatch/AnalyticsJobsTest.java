/*
 * Robolectric tests that drive measurement jobs through TaskRunnable and then check what they left
 * in AnalyticsCore, the measurement_prefs file, the service client and engine, and the FA log.
 * Each job is picked by a numeric kind and given a target and an argument. Tests shape start-up by
 * putting manifest keys into the shared meta bundle, or by seeding prefs, before they start a
 * core. Jobs that touch core state go through onWorker. started runs the kind 19 start-up job, and
 * ready also sets the two metadata keys that most tests need.
 */
package app.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.internal.measurement.BundleReceiver;
import com.google.android.gms.internal.measurement.InitializationParams;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import analytics.AnalyticsCore;
import analytics.ConditionalProperty;
import analytics.ConsentType;
import analytics.ConsentValue;
import analytics.DelayedTask;
import analytics.DmaConsent;
import analytics.InitParams;
import analytics.MeasurementBinder;
import analytics.MeasurementEngine;
import analytics.ScreenInfo;
import analytics.ServiceClient;
import analytics.ServiceLink;
import analytics.TriggerUri;
import analytics.UserProperty;
import hooks.EventHook;
import receivers.TriggerReceiver;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * setUp installs this bundle as the app's manifest metadata, so a test puts its keys here
     * before it starts a core, and meta.clear() removes them between cores.
     */
    private final Bundle meta = new Bundle();
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData =
                meta;
        // Opens the same file the core writes, so tests can seed values before start-up and read
        // back keys the jobs store, such as startup_done or dma_consent_settings.
        prefs = app.getSharedPreferences("measurement_prefs", 0);
    }

    /**
     * Wraps the task in a FutureTask with a null result, posts it to the core's worker handler and
     * waits up to 10 seconds for it. Anything the task throws comes back as an ExecutionException
     * with the original as its cause. Because the call blocks, posting an empty task also waits
     * for all work already queued on the worker.
     */
    private static void onWorker(AnalyticsCore core, Runnable task) throws Exception {
        FutureTask<Void> done = new FutureTask<>(task, null);
        core.worker().post(done);
        done.get(10, TimeUnit.SECONDS);
    }

    /**
     * Each call builds a fresh core and runs the kind 19 start-up job on its worker, passing
     * initData, which may be null, inside InitParams.
     */
    private AnalyticsCore started(InitializationParams initData) throws Exception {
        AnalyticsCore core = new AnalyticsCore(app);
        onWorker(core, new TaskRunnable(core, 19, new InitParams(1L, initData)));
        return core;
    }

    private AnalyticsCore ready() throws Exception {
        meta.putBoolean("measurement.skip_receiver_check", true);
        meta.putString("google_app_id", "1:app");
        return started(null);
    }

    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag("FA").stream().anyMatch(item -> item.msg.equals(message));
    }

    @Test
    public void delayedTaskMovesToWorkerRunsOnceAndResetCancels() throws Exception {
        AnalyticsCore core = new AnalyticsCore(app);
        AtomicInteger runs = new AtomicInteger();
        Looper worker = core.worker().getLooper();
        // Adds 1 when runTask runs on the worker looper and 100 when it runs anywhere else, so a
        // final count of 1 proves there was exactly one run, on the worker.
        DelayedTask task = new DelayedTask(core) {
            @Override
            public void runTask() {
                runs.addAndGet(Looper.myLooper() == worker ? 1 : 100);
            }
        };
        // The 100 ms delay is advanced on the main looper before the kind 18 job runs on the
        // worker, and the count must then be 1.
        task.schedule(100L);
        ShadowLooper.idleMainLooper(100L, TimeUnit.MILLISECONDS);
        onWorker(core, new TaskRunnable(task, 18, core));
        assertEquals(1, runs.get());
        // Scheduling again and calling reset before the delay passes must cancel the run. After
        // the main looper advances and an empty task flushes the worker, the count is still 1.
        task.schedule(100L);
        task.reset();
        ShadowLooper.idleMainLooper(100L, TimeUnit.MILLISECONDS);
        onWorker(core, () -> { });
        assertEquals(1, runs.get());
    }

    @Test
    public void startInitializesOnceAndLogsMismatch() throws Exception {
        AnalyticsCore core = started(null);
        assertTrue(core.initialized);
        assertTrue(prefs.getBoolean("startup_done", false));
        // On a first start, the stored first-open time is this core's own start time.
        assertEquals(core.startTimeMillis, core.prefs.firstOpenTime.get());
        assertTrue(logged("AppMeasurementReceiver not registered/enabled"));
        assertFalse(logged("App is missing INTERNET permission"));
        // A second kind 19 job on the same core fails, and its message arrives as the cause of the
        // ExecutionException.
        ExecutionException twice = assertThrows(ExecutionException.class,
                () -> onWorker(core, new TaskRunnable(core, 19, new InitParams(1L, null))));
        assertEquals("Can't initialize twice", twice.getCause().getMessage());

        AnalyticsCore mismatched = new AnalyticsCore(app);
        // The new core expects 4 components, but 3 are set up, which gives the logged pair 4, 3.
        mismatched.expectedComponents = 4;
        Thread.sleep(2);
        onWorker(mismatched, new TaskRunnable(mismatched, 19, new InitParams(1L, null)));
        assertTrue(logged("Not all components initialized: 4, 3"));
        // A fresh core reads back the first core's stored first-open time instead of writing its
        // own.
        assertEquals(core.startTimeMillis, mismatched.prefs.firstOpenTime.get());
    }

    @Test
    public void defaultConsentComesFromManifestElseInitBundle() throws Exception {
        meta.putBoolean("google_analytics_default_allow_ad_storage", false);
        meta.putBoolean("google_analytics_default_allow_ad_user_data", true);
        AnalyticsCore core = started(null);
        // Manifest defaults give consent source -10, and the stored DMA string begins with that
        // source.
        assertEquals(-10, core.eventApi.consent.source);
        assertEquals(ConsentValue.DENIED, core.eventApi.consent.values.get(ConsentType.AD_STORAGE));
        assertEquals("-10;3", prefs.getString("dma_consent_settings", null));

        // Clearing both stores lets the next core start with no manifest defaults and no saved
        // consent, so only the init bundle decides; its source, 30, again leads the DMA string.
        prefs.edit().clear().commit();
        meta.clear();
        InitializationParams initData = new InitializationParams();
        initData.dataCollectionDefaults = new Bundle();
        initData.dataCollectionDefaults.putString("analytics_storage", "denied");
        initData.dataCollectionDefaults.putString("ad_user_data", "granted");
        initData.dataCollectionDefaults.putString("ad_personalization", "denied");
        core = started(initData);
        assertEquals(30, core.eventApi.consent.source);
        assertFalse(core.eventApi.consent.isGranted(ConsentType.ANALYTICS_STORAGE));
        assertEquals("30;3", prefs.getString("dma_consent_settings", null));
        assertEquals("false", core.prefs.npaSetting.get());
    }

    @Test
    public void tcfConsentIsReadAtStartAndOnChangeUnlessTurnedOff() throws Exception {
        SharedPreferences tcf = PreferenceManager.getDefaultSharedPreferences(app);
        // With TCF data turned off in the manifest, the denying PurposeConsents value is not
        // applied, and the source stays 100.
        meta.putBoolean("google_analytics_tcf_data_enabled", false);
        tcf.edit().putString("IABTCF_PurposeConsents", "0").commit();
        AnalyticsCore core = started(null);
        assertEquals(100, core.prefs.consentState().source);

        meta.clear();
        core = started(null);
        assertEquals(ConsentValue.DENIED, core.prefs.consentState().values.get(ConsentType.AD_STORAGE));
        // The change reaches the registered listener, which schedules a refresh 500 ms ahead on
        // the main looper. The empty worker task then waits for the work that refresh queued.
        // After that, ad storage is granted with source 90.
        tcf.edit().putString("IABTCF_PurposeConsents", "1").commit();
        ShadowLooper.idleMainLooper(500L, TimeUnit.MILLISECONDS);
        onWorker(core, () -> { });
        assertEquals(ConsentValue.GRANTED, core.prefs.consentState().values.get(ConsentType.AD_STORAGE));
        assertEquals(90, core.prefs.consentState().source);
    }

    @Test
    public void changedAppIdWipesPreferencesButKeepsTheSwitch() throws Exception {
        // The stored app id differs from the 1:app that ready() supplies. Start-up therefore
        // clears values such as session_id, but keeps measurement_enabled at false.
        prefs.edit().putString("gmp_app_id", "1:old").putBoolean("measurement_enabled", false)
                .putLong("session_id", 7L).commit();
        AnalyticsCore core = ready();
        assertEquals(0L, core.prefs.sessionId.get());
        assertFalse(core.isEnabled());
        assertEquals("1:app", prefs.getString("gmp_app_id", null));
        assertTrue(prefs.getBoolean("deferred_analytics_collection", false));
    }

    @Test
    public void readyStartCollectsAndSendsDefaultParameters() throws Exception {
        // The saved JSON default parameters must reach the engine once collection starts, and the
        // deferred collection flag stays set.
        prefs.edit().putString("default_event_parameters", "{\"tier\":\"gold\"}")
                .putBoolean("deferred_analytics_collection", true).commit();
        AnalyticsCore core = ready();
        assertTrue(logged("Starting data collection"));
        assertEquals("gold", core.serviceClient.engine.defaultParams.getString("tier"));
        assertTrue(prefs.getBoolean("deferred_analytics_collection", false));
    }

    @Test
    public void triggerReceiverIsRegisteredWhenFlagAndStatusAllow() throws Exception {
        // With the attribution permission requested, the trigger_api key alone decides. The first
        // core, with the key off, registers nothing, so the count of 1 after the second start
        // belongs to that core.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions =
                new String[] {"android.permission.ACCESS_ADSERVICES_ATTRIBUTION"};
        meta.putBoolean("measurement.trigger_api", false);
        started(null);
        assertEquals(0, triggerReceivers());
        meta.clear();
        started(null);
        assertEquals(1, triggerReceivers());
    }

    /**
     * Counts every TriggerReceiver registered on the app, including those of earlier cores in the
     * same test.
     */
    private long triggerReceivers() {
        return shadowOf(app).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.broadcastReceiver instanceof TriggerReceiver).count();
    }

    @Test
    public void conditionalPropertyIsSetOrClearedForKnownAppsOnly() throws Exception {
        ServiceClient client = ready().serviceClient;
        // Kind 20 jobs run directly on the test thread. The engine keys properties as
        // package:name, and it drops a property for any package other than app.dispatch.
        new TaskRunnable(client.binder, 20, new ConditionalProperty("app.dispatch", new UserProperty("tier", "gold"))).run();
        new TaskRunnable(client.binder, 20, new ConditionalProperty("other.app", new UserProperty("tier", "x"))).run();
        assertEquals("gold", client.engine.properties.get("app.dispatch:tier"));
        assertFalse(client.engine.properties.containsKey("other.app:tier"));
        // A null value removes the existing key instead of storing null.
        new TaskRunnable(client.binder, 20, new ConditionalProperty("app.dispatch", new UserProperty("tier", null))).run();
        assertFalse(client.engine.properties.containsKey("app.dispatch:tier"));
    }

    @Test
    public void newerTriggersAreTakenAndOlderSkipped() throws Exception {
        AnalyticsCore core = started(null);
        // Both ids last fired at 100. The list holds an older time, 90, for id 1 and a newer one,
        // 120, for id 2, so only id 2 moves forward.
        core.prefs.setLastTriggerTime(1, 100L);
        core.prefs.setLastTriggerTime(2, 100L);
        onWorker(core, new TaskRunnable(Arrays.asList(new TriggerUri(1, 90L), new TriggerUri(2, 120L)), 21,
                core.eventApi));
        assertEquals(100L, (long) core.prefs.lastTriggerTimes().get(1));
        assertEquals(120L, (long) core.prefs.lastTriggerTimes().get(2));
    }

    @Test
    public void changedTokenResetsIdentityButFirstTokenDoesNot() throws Exception {
        AnalyticsCore core = started(null);
        core.prefs.appInstanceId.set("instance");
        // The first token seen keeps the app instance id, and a different token afterwards clears
        // it.
        new TaskRunnable("first", 22, core.eventApi).run();
        assertEquals("instance", core.prefs.appInstanceId.get());
        new TaskRunnable("second", 22, core.eventApi).run();
        assertNull(core.prefs.appInstanceId.get());
    }

    @Test
    public void interceptorIsSetOnceAndNullClearsIt() throws Exception {
        AppMeasurementDynamiteService service = new AppMeasurementDynamiteService();
        service.core = started(null);
        EventHook first = new EventHook() { };
        // Setting the same hook twice is accepted. A different hook then fails with the message
        // checked below, and null clears the hook.
        onWorker(service.core, new TaskRunnable(service, 23, first));
        onWorker(service.core, new TaskRunnable(service, 23, first));
        ExecutionException twice = assertThrows(ExecutionException.class,
                () -> onWorker(service.core, new TaskRunnable(service, 23, new EventHook() { })));
        assertEquals("EventInterceptor already set.", twice.getCause().getMessage());
        onWorker(service.core, new TaskRunnable(service, 23, null));
        assertNull(service.core.eventApi.eventHook);
    }

    @Test
    public void sessionIdIsAnsweredOnlyWithConsentAndLiveSession() throws Exception {
        AnalyticsCore core = started(null);
        List<Bundle> replies = new ArrayList<>();
        BundleReceiver receiver = replies::add;
        core.prefs.sessionId.set(42L);
        // A session id is answered under key r only while a recent pause time is stored and
        // consent_settings is not 02. Otherwise the receiver is still called, with null, so every
        // call adds one entry.
        prefs.edit().putLong("last_pause_time", System.currentTimeMillis()).commit();
        new TaskRunnable(core.eventApi, 24, receiver).run();
        assertEquals(42L, replies.get(0).getLong("r"));
        prefs.edit().putString("consent_settings", "02").commit();
        new TaskRunnable(core.eventApi, 24, receiver).run();
        prefs.edit().remove("consent_settings").putLong("last_pause_time", 0L).commit();
        new TaskRunnable(core.eventApi, 24, receiver).run();
        assertEquals(Arrays.asList(replies.get(0), null, null), replies);
    }

    @Test
    public void collectionSwitchIsStoredAndTakesEffect() throws Exception {
        AnalyticsCore core = ready();
        // Turning the switch off disables the core and drops the service binder, and turning it on
        // again brings a binder back.
        onWorker(core, new TaskRunnable(core.eventApi, 25, false));
        assertFalse(core.isEnabled());
        assertNull(core.serviceClient.binder);
        onWorker(core, new TaskRunnable(core.eventApi, 25, true));
        assertTrue(core.isEnabled());
        assertNotNull(core.serviceClient.binder);
    }

    @Test
    public void dmaConsentOfHigherPrecedenceIsStoredAndSent() throws Exception {
        AnalyticsCore core = ready();
        onWorker(core, new TaskRunnable(core.eventApi, 26, new DmaConsent(20, true, null, null)));
        assertEquals("20;3", core.serviceClient.engine.apps.get("app.dispatch").dmaConsent);
        // Source 40 ranks below the stored 20, so it is ignored and logged: a lower number takes
        // precedence.
        onWorker(core, new TaskRunnable(core.eventApi, 26, new DmaConsent(40, false, null, null)));
        assertEquals("20;3", prefs.getString("dma_consent_settings", null));
        assertTrue(logged("Lower precedence consent source ignored, proposed source: 40"));
    }

    @Test
    public void currentScreenReachesTheServiceOrIsLogged() throws Exception {
        ServiceClient client = ready().serviceClient;
        // Kind 27 sends the screen to the engine on the test thread. A null screen still arrives,
        // as id 0, and after disconnect the failure is logged rather than thrown.
        new TaskRunnable(client, 27, new ScreenInfo(7L, "Home", "HomeActivity")).run();
        assertEquals("Home", client.engine.currentScreen.name);
        new TaskRunnable(client, 27, null).run();
        assertEquals(0L, client.engine.currentScreen.id);
        client.disconnect();
        new TaskRunnable(client, 27, null).run();
        assertTrue(logged("Failed to send current screen to service"));
    }

    @Test
    public void disconnectReconnectsOnlyAHeldBinder() throws Exception {
        AnalyticsCore core = ready();
        MeasurementBinder before = core.serviceClient.binder;
        // The same job is run twice. While the client holds a binder, it reconnects with a new
        // one; after disconnect() it leaves the binder null.
        TaskRunnable disconnected = new TaskRunnable(new ServiceLink(core.serviceClient), 28, new ComponentName(app, "S"));
        onWorker(core, disconnected);
        assertNotNull(core.serviceClient.binder);
        assertNotSame(before, core.serviceClient.binder);
        core.serviceClient.disconnect();
        onWorker(core, disconnected);
        assertNull(core.serviceClient.binder);
    }

    @Test
    public void engineTaskRunsBehindWaitingTasks() throws Exception {
        AnalyticsCore core = started(null);
        MeasurementEngine engine = core.serviceClient.engine;
        List<String> order = new ArrayList<>();
        // A mutable list replaces pendingTasks, holding one task that must run before the task
        // given to the new job.
        engine.pendingTasks = new ArrayList<>(List.<Runnable>of(() -> order.add("waiting")));
        onWorker(core, new TaskRunnable(engine, () -> order.add("new")));
        assertEquals(Arrays.asList("waiting", "new"), order);
    }
}
