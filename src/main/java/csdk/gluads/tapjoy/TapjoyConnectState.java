package csdk.gluads.tapjoy;

/**
 * The state of the Tapjoy connection.
 */
public final class TapjoyConnectState {
    /** Told when Tapjoy starts or stops connecting. */
    public interface Listener {
        /**
         * connecting is true when connecting starts and false once it stops.
         */
        void onConnectStateChange(boolean connecting);
    }
}
