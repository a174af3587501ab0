/*
 * Each level method builds the message from the event and its key/value pairs, picks out the first
 * Throwable value, and passes both to the matching android.util.Log call.
 */
package csdk.gluads.util.log;

import android.util.Log;

/**
 * Logs one android.util.Log line per call under the logger's name: the event name, then "key=value" for each pair.
 * A Throwable value is logged as the line's throwable.
 */
public class YLogger {
    private final String mName;

    YLogger(String name) {
        mName = name;
    }

    public void d(String event, Object... keyValues) {
        Log.d(mName, message(event, keyValues), throwable(keyValues));
    }

    public void i(String event, Object... keyValues) {
        Log.i(mName, message(event, keyValues), throwable(keyValues));
    }

    public void w(String event, Object... keyValues) {
        Log.w(mName, message(event, keyValues), throwable(keyValues));
    }

    public void e(String event, Object... keyValues) {
        Log.e(mName, message(event, keyValues), throwable(keyValues));
    }

    private static String message(String event, Object[] keyValues) {
        final StringBuilder message = new StringBuilder(event);
        // Example: ("LOAD", "n", "p", "bid", true) gives "LOAD n=p bid=true"; an odd count leaves
        // the last key without "=value", and a null array gives the event alone.
        for (int i = 0; keyValues != null && i < keyValues.length; i += 2) {
            message.append(' ').append(keyValues[i]);
            if (i + 1 < keyValues.length) {
                message.append('=').append(keyValues[i + 1]);
            }
        }
        return message.toString();
    }

    private static Throwable throwable(Object[] keyValues) {
        // Starts at 1 and steps by 2, so only values are checked, never keys; the Throwable's text
        // also appears in the message.
        for (int i = 1; keyValues != null && i < keyValues.length; i += 2) {
            if (keyValues[i] instanceof Throwable) {
                return (Throwable) keyValues[i];
            }
        }
        return null;
    }
}
