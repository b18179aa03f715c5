/*
 * Robolectric tests that run TaskRunnable jobs of kinds 0 to 10 directly on the test thread
 * against menu, activity, fragment and background-work objects. Most targets report through
 * callbacks that append to seen, so each test asserts on the contents and order of that list.
 * activity() builds a fully set-up activity where a real window or lifecycle is needed.
 */
package app.dispatch;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.os.Binder;
import android.os.Process;
import android.os.StrictMode;
import android.view.View;

import androidx.fragment.app.SpecialEffectsOperation;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import compat.RecreationCallbacks;
import concurrent.ObservableFuture;
import constraints.ConstraintWatcher;
import executors.TaskThreadFactory;
import menu.MenuModel;
import model.WorkRecord;
import scheduler.DelayedWorkRunner;
import trackers.StateTracker;
import util.SerialTaskQueue;
import work.RetryResult;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UiAndWorkJobsTest {
    /**
     * JUnit builds a new instance for each test method, so this list starts empty in every test.
     */
    final List<Object> seen = new ArrayList<>();

    Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void overflowPopupShownOnlyWithWindow() {
        View attached = activity().getWindow().getDecorView();
        // The decor view has a window and the bare view does not. The popup must show, and be kept
        // as overflowPopup, only for the decor view. For both views the pending runnable is
        // cleared and the menu callback fires.
        for (View view : new View[] {attached, new View(attached.getContext())}) {
            MenuPresenter p = new MenuPresenter();
            p.menu = new MenuModel();
            p.menu.callback = seen::add;
            p.menuView = view;
            p.pendingOpenRunnable = () -> { };
            OverflowMenuPopup popup = new OverflowMenuPopup();
            popup.anchorView = view;
            new TaskRunnable(p, 0, popup).run();
            assertEquals(view == attached, popup.isShowing());
            assertSame(view == attached ? popup : null, p.overflowPopup);
            assertNull(p.pendingOpenRunnable);
            assertSame(p.menu, seen.remove(0));
        }
    }

    @Test
    public void recreationCallbacksRecordAndUnregister() {
        Application app = RuntimeEnvironment.getApplication();
        RecreationCallbacks callbacks = new RecreationCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                seen.add(activity);
            }
        };
        // Kind 1 records its target, here the test object itself, as the recreating activity.
        new TaskRunnable(this, 1, callbacks).run();
        assertSame(this, callbacks.recreatingActivity);
        app.registerActivityLifecycleCallbacks(callbacks);
        activity();
        // Once the callbacks are unregistered from the application, the second activity start goes
        // unrecorded, and seen holds one entry.
        new TaskRunnable(callbacks, 2, app).run();
        activity();
        assertEquals(1, seen.size());
    }

    @Test
    public void activityStoppedOrFailureLogged() {
        Activity activity = activity();
        Object thread = RuntimeEnvironment.getActivityThread();
        // The activity's own token finds it and stops it. An unknown binder finds nothing and
        // leaves one ActivityRecreator log.
        new TaskRunnable(activity.getActivityToken(), 3, thread).run();
        assertTrue((Boolean) ReflectionHelpers.getField(activity, "mStopped"));
        new TaskRunnable(new Binder(), 3, thread).run();
        assertEquals(1, ShadowLog.getLogsForTag("ActivityRecreator").size());
    }

    @Test
    public void viewsAreHidden() {
        View view = new View(RuntimeEnvironment.getApplication());
        new TaskRunnable(null, 4, new ArrayList<>(List.of(view))).run();
        assertEquals(View.INVISIBLE, view.getVisibility());
    }

    @Test
    public void effectCompletesOnce() {
        SpecialEffectsOperation operation = new SpecialEffectsOperation(() -> seen.add("done"));
        new TaskRunnable(null, 5, operation).run();
        // A second run must not call the listener again.
        new TaskRunnable(null, 5, operation).run();
        assertEquals(List.of("done"), seen);
    }

    @Test
    public void delayedWorkIsScheduled() {
        DelayedWorkRunner runner = new DelayedWorkRunner();
        runner.scheduler = records -> seen.addAll(List.of(records));
        WorkRecord record = new WorkRecord();
        record.id = "w1";
        new TaskRunnable(runner, 6, record).run();
        assertEquals(List.of(record), seen);
        assertEquals("Scheduling work w1", ShadowLog.getLogsForTag(DelayedWorkRunner.TAG).get(0).msg);
    }

    @Test
    public void watchersToldWhetherStateMeetsThem() {
        StateTracker tracker = new StateTracker();
        tracker.currentState = "on";
        // The tracker's state is on, so watchers on and off hear true and false. Silent has no
        // callback, and only its current value is updated.
        ConstraintWatcher on = new ConstraintWatcher("on"), off = new ConstraintWatcher("off"),
                silent = new ConstraintWatcher("on");
        on.callback = off.callback = seen::add;
        new TaskRunnable(tracker, 7, List.of(on, off, silent)).run();
        assertEquals(List.of(true, false), seen);
        assertEquals("on", silent.currentValue);
    }

    @Test
    public void queueRunsTasksInTurnEvenWhenOneThrows() {
        List<Runnable> handed = new ArrayList<>();
        SerialTaskQueue queue = new SerialTaskQueue(handed::add);
        queue.execute(() -> {
            seen.add("a");
            throw new RuntimeException();
        });
        queue.execute(() -> seen.add("b"));
        // The queue hands one task at a time to the executor: the second waits until the first has
        // run, even though the first throws.
        assertEquals(1, handed.size());
        assertThrows(RuntimeException.class, handed.get(0)::run);
        handed.get(1).run();
        assertEquals(List.of("a", "b"), seen);
    }

    @Test
    public void workerFutureRetriesOrFollowsPayload() {
        ConstraintTrackingWorker unmet = new ConstraintTrackingWorker(), met = new ConstraintTrackingWorker();
        unmet.mAreConstraintsUnmet = true;
        ObservableFuture inner = new ObservableFuture();
        // Both workers share one inner future. The one with unmet constraints settles at once with
        // a retry result, and the other stays open until inner is set, then takes its value.
        new TaskRunnable(unmet, 9, inner).run();
        new TaskRunnable(met, 9, inner).run();
        assertFalse(met.mFuture.done);
        inner.set("ok");
        assertEquals("ok", met.mFuture.value);
        assertTrue(unmet.mFuture.value instanceof RetryResult);
    }

    @Test
    public void taskRunsAtBackgroundPriority() {
        // Kind 10 runs the runnable at priority 10, Android's background thread priority.
        new TaskRunnable(null, 10, (Runnable) () -> seen.add(Process.getThreadPriority(Process.myTid()))).run();
        assertEquals(List.of(10), seen);
    }

    @Test
    public void factoryThreadAppliesPolicyAndReportsFailure() throws Exception {
        Error failure = new Error();
        // Without prevention the thread sees the lax policy, and with it a policy of network
        // detection and penaltyDeath. Either way the thrown Error reaches the handler, and join
        // keeps each thread's entries in order.
        for (boolean prevent : new boolean[] {false, true}) {
            Thread thread = new TaskThreadFactory(prevent, seen::add).newThread(() -> {
                seen.add(StrictMode.getThreadPolicy().toString());
                throw failure;
            });
            thread.start();
            thread.join();
        }
        String network = new StrictMode.ThreadPolicy.Builder().detectNetwork().penaltyDeath().build().toString();
        assertEquals(List.of(StrictMode.ThreadPolicy.LAX.toString(), failure, network, failure), seen);
    }
}
