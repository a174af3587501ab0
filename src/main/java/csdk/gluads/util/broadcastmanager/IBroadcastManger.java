package csdk.gluads.util.broadcastmanager;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

/**
 * Local broadcasts heard by the ads library.
 */
public interface IBroadcastManger {
    /** Registers the receiver for the broadcasts that match the filter. */
    void subscribe(BroadcastReceiver receiver, IntentFilter filter);

    /** Unregisters every receiver subscribed through this manager. */
    void unsubscribe();
}
