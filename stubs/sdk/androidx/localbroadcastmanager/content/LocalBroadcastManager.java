// Stand-in for AndroidX's LocalBroadcastManager (a working replacement): one instance per application; receivers are
// registered with an IntentFilter, and sendBroadcast delivers the intent to each matching receiver on the main thread.
package androidx.localbroadcastmanager.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LocalBroadcastManager {
    private static LocalBroadcastManager sInstance;

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<BroadcastReceiver, List<IntentFilter>> mReceivers = new LinkedHashMap<>();

    private LocalBroadcastManager(Context context) {
        mContext = context;
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        // Unlike AndroidX, which keeps its first instance for the whole process, this stub makes a
        // new instance whenever a different application context is passed. The receivers
        // registered with the old instance are dropped with it.
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new LocalBroadcastManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        List<IntentFilter> filters = mReceivers.get(receiver);
        if (filters == null) {
            mReceivers.put(receiver, filters = new ArrayList<>());
        }
        filters.add(filter);
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        mReceivers.remove(receiver);
    }

    /** Returns whether any receiver matched; each match is called later on the main thread. */
    public boolean sendBroadcast(final Intent intent) {
        final List<BroadcastReceiver> targets = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<BroadcastReceiver, List<IntentFilter>> entry : mReceivers.entrySet()) {
                for (IntentFilter filter : entry.getValue()) {
                    if (filter.match(mContext.getContentResolver(), intent, false, "LocalBroadcastManager") >= 0) {
                        targets.add(entry.getKey());
                        break;
                    }
                }
            }
        }
        for (final BroadcastReceiver receiver : targets) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    boolean registered;
                    synchronized (LocalBroadcastManager.this) {
                        registered = mReceivers.containsKey(receiver);
                    }
                    if (registered) {
                        receiver.onReceive(mContext, intent);
                    }
                }
            });
        }
        return !targets.isEmpty();
    }
}
