/*
 * Registers receivers with the app's LocalBroadcastManager and remembers each one, so unsubscribe
 * can unregister all of them at once and then empty the list. Both methods are synchronized on the
 * manager, so a subscribe can't interleave with an unsubscribe.
 */
package csdk.gluads.util.broadcastmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

/**
 * IBroadcastManger over the app's LocalBroadcastManager, where AdvertisingUtil sends.
 */
public class BroadcastManger implements IBroadcastManger {
    private final LocalBroadcastManager mManager;
    /**
     * A receiver subscribed twice is listed twice and is unregistered once per entry.
     */
    private final List<BroadcastReceiver> mReceivers = new ArrayList<>();

    public BroadcastManger(Context context) {
        mManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    public synchronized void subscribe(BroadcastReceiver receiver, IntentFilter filter) {
        mReceivers.add(receiver);
        mManager.registerReceiver(receiver, filter);
    }

    @Override
    public synchronized void unsubscribe() {
        for (BroadcastReceiver receiver : mReceivers) {
            mManager.unregisterReceiver(receiver);
        }
        mReceivers.clear();
    }
}
