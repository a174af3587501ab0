/*
 * Tests cloud saving of the player's id. Setting the id writes it into a snapshot, a silent sync
 * reads it back, and a lost connection leaves the last loaded id in place. The AsyncTask executor
 * is replaced by a list, so background work is captured instead of run. Each test then decides
 * when it runs by calling runTasks(). setUp clears the native call log and builds a fresh game
 * activity, whose API client the test uses to inspect snapshots.
 */
package com.valvizo.SexyAppFramework.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.valvizo.SexyAppFramework.SexyAppFrameworkActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import stubs.engine.NativeCalls;

@RunWith(RobolectricTestRunner.class)
public class CloudTest {
    /**
     * Tasks submitted to AsyncTask, held until runTasks() runs them in submission order.
     */
    private final List<Runnable> mTasks = new ArrayList<>();
    private GoogleApiClient mClient;
    private Cloud mCloud;

    @Before
    public void setUp() {
        NativeCalls.clear();
        // Tasks are added to mTasks instead of being executed.
        ShadowPausedAsyncTask.overrideExecutor(mTasks::add);
        mClient = Robolectric.buildActivity(SexyAppFrameworkActivity.class).setup().get().getApiClient();
        mCloud = new Cloud();
    }

    /**
     * Runs the captured tasks, then idles the main looper so that results posted back from them,
     * such as native callbacks, are delivered.
     */
    private void runTasks() {
        for (Runnable task : mTasks) {
            task.run();
        }
        mTasks.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Connects, delivers the sign-in on the main looper, then queues the save and runs it.
     */
    private void connectAndSet(String id) {
        mCloud.Cloud_Connect();
        shadowOf(Looper.getMainLooper()).idle();
        mCloud.Cloud_SetPcpId(id);
        runTasks();
    }

    @Test
    public void savesIdInSnapshotOfKeyOneAndSilentSyncReadsItBack() {
        connectAndSet("pcp-1");
        // Slot name for key 1, built from the handler's prefix and postfix.
        String name = CloudSaveGameSaveHandler.CLOUD_SAVE_PREFIX + 1 + CloudSaveGameSaveHandler.CLOUD_SAVE_POSTFIX;
        // The third argument false means the snapshot is not created, so the save must already
        // have made it. await() blocks for the result.
        Snapshot snapshot = Games.Snapshots.open(mClient, name, false, 0).await().getSnapshot();
        assertEquals("pcp-1", new String(snapshot.getSnapshotContents().readFully(), CloudStorageConstants.UTF8));
        // Closes the test's handle without committing any change.
        Games.Snapshots.discardAndClose(mClient, snapshot);
        assertEquals("pcp-1", mCloud.Cloud_GetPcpId());

        // A restarted game signs in with a new client and reads the player's save back.
        Robolectric.buildActivity(SexyAppFrameworkActivity.class).setup();
        // A new Cloud starts with an empty id, as notConnectedDoesNothing shows, so "pcp-1" here
        // can only come from the sync.
        Cloud restarted = new Cloud();
        restarted.Cloud_Connect();
        shadowOf(Looper.getMainLooper()).idle();
        restarted.Cloud_attemptSilentSync();
        runTasks();
        assertEquals("pcp-1", restarted.Cloud_GetPcpId());
        // The snapshot read by the sync is closed again, so the next save can open it.
        restarted.Cloud_SetPcpId("pcp-2");
        runTasks();
        // Expected order: sign-in, load after the first save, second sign-in, load from the sync,
        // load after the second save.
        assertEquals("[Native_AuthStatusChanged(true), Native_CloudStateLoaded(pcp-1), Native_AuthStatusChanged(true), "
                + "Native_CloudStateLoaded(pcp-1), Native_CloudStateLoaded(pcp-2)]", NativeCalls.all().toString());
    }

    @Test
    public void notConnectedDoesNothing() {
        // Without Cloud_Connect, neither call queues a task, the id stays empty and nothing
        // reaches native code.
        mCloud.Cloud_SetPcpId("pcp-1");
        mCloud.Cloud_attemptSilentSync();
        assertTrue(mTasks.isEmpty());
        assertEquals("", mCloud.Cloud_GetPcpId());
        assertTrue(NativeCalls.all().isEmpty());
    }

    @Test
    public void failedOpenIsLoggedAndKeepsOldId() {
        connectAndSet("old");
        // The save and the sync are queued while still connected.
        mCloud.Cloud_SetPcpId("new");
        mCloud.Cloud_attemptSilentSync();
        // Disconnecting before the queued tasks run makes both snapshot opens fail.
        mClient.disconnect();
        // Clears the log so only the errors from these two tasks are counted.
        ShadowLog.clear();
        runTasks();

        assertEquals("old", mCloud.Cloud_GetPcpId());
        // Only the first save reported a loaded state; the failed tasks report nothing.
        assertEquals(1, NativeCalls.named("Native_CloudStateLoaded").size());
        List<String> errors = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.type == Log.ERROR && item.throwable != null) {
                errors.add(item.throwable.getMessage());
            }
        }
        // The write error comes before the read error, in queue order, each followed by a numeric
        // status code.
        assertTrue(errors.toString(), errors.toString().matches("\\[Error while preparing for write: \\d+, Error while preparing for read: \\d+]"));
    }
}
