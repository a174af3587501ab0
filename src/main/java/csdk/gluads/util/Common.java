/*
 * A grab bag of static helpers used by the ad code. They cover argument checks and exception
 * rethrowing, null-tolerant map lookups, posting work to the main thread, and device ids. They
 * also turn maps into user ids through JSON and URL-safe Base64, and store maps as JSON strings in
 * SharedPreferences.
 */
package csdk.gluads.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

public class Common {
    /**
     * Bound to the main looper when the class is loaded, so runnables posted through it always run
     * on the UI thread whatever thread posts them.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    public static void require(boolean statement) {
        if (!statement) {
            throw new IllegalArgumentException();
        }
    }
    public static void require(boolean statement, String message) {
        if (!statement) {
            throw (message != null ? new IllegalArgumentException(message) : new IllegalArgumentException());
        }
    }


    /**
     * Never returns normally. The return type only lets callers write "throw propagate(e)". Errors
     * and RuntimeExceptions are rethrown as they are, and checked exceptions are wrapped.
     */
    public static RuntimeException propagate(Throwable e) {
        if (e instanceof Error)
            throw (Error)e;
        else if (e instanceof RuntimeException)
            throw (RuntimeException)e;
        else
            throw new RuntimeException(e);
    }

    /**
     * Only the empty string becomes null; null and non-empty strings come back unchanged.
     */
    public static String emptyToNull(String s) {
        return s == null || s.length() > 0 ? s : null;
    }

    /**
     * Lets a Callable be used without a checked-exception clause; any exception it throws comes
     * out as unchecked, as described for propagate.
     */
    public static <T> T call(Callable<T> callable) {
        try {
            return callable.call();
        } catch (Exception e) {
            throw propagate(e);
        }
    }

    public static String uuid() {
        return UUID.randomUUID().toString();
    }

    public static <K, V> Map<K, V> createMap() {
        return new HashMap<K, V>();
    }

    public static <K,V> Map<K,V> shallowClone(Map<K, V> original) {
        if (original == null)
            return null;

        Map<K,V> result = Common.<K,V>createMap();

        result.putAll(original);

        return result;
    }

    /**
     * Tells a key mapped to null apart from a missing key: with {"a": null}, get(map, "a", "x")
     * gives null but get(map, "b", "x") gives "x". A null map or null key also gives the fallback.
     */
    public static <K, V> V get(Map<K, V> map, K key, V fallback) {
        if (map == null)
            return fallback;

        if (key == null)
            return fallback;

        V result = map.get(key);

        if (result == null && !map.containsKey(key))
            return fallback;

        return result;
    }

    public static <K, V> V get(Map<K, V> map, K key) {
        return get(map, key, null);
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static void runOnUIThread(Runnable runnable) {
        require(runnable != null, "runnable == null");
        // Handler.post returns false when the main looper is exiting, and that case becomes an
        // exception here.
        if (!mainHandler.post(runnable))
            throw new IllegalStateException("Failed to post runnable");
    }

    public static void runOnUIThreadDelayed(Runnable runnable, long delayMillis) {
        require(runnable != null, "runnable == null");
        if (!mainHandler.postDelayed(runnable, delayMillis))
            throw new IllegalStateException("Failed to post runnable");
    }

    public static long msTimestamp() {
        // Based on System.nanoTime, so it only works for measuring intervals and is not a
        // wall-clock time.
        return System.nanoTime() / 1000000L;
    }


    public static String getGAID(Context context) {
        try {

            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            return adInfo.getId();

        } catch (Exception e) {
            // Any failure of the advertising-id lookup gives an empty string rather than an
            // exception.
            return "";
        }

    }

    public static String getAdMobTestDeviceID(Context context) {
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // md5 pads to 32 hex digits, and the result is upper-cased with the US locale so it does
        // not depend on the device language.
        return md5(android_id).toUpperCase(Locale.US);
    }

    public static Map<String, Object> getMapFromUserID(String userId) {
        try {
            // Decodes URL-safe, as getUserIDFromMap encodes; any decode or parse error gives an
            // empty map.
            byte[] bytes = Base64.decode(userId, Base64.URL_SAFE);
            String json = new String(bytes, "UTF-8");
            return JsonUtil.parseJsonObject(json);

        } catch (Exception e) {
            return createMap();
        }
    }

    /**
     * Inverse of getMapFromUserID: JSON text as UTF-8, then URL-safe Base64 with no line breaks.
     */
    public static String getUserIDFromMap(Map<String, Object> map) {
        String json = JsonUtil.toJson(map);
        Charset charset = Charset.forName("UTF-8");
        return Base64.encodeToString(json.getBytes(charset), Base64.URL_SAFE | Base64.NO_WRAP).trim();
    }

    /**
     * A user id that cannot be decoded turns into an empty map, so the result is the encoding of
     * an empty map rather than an error.
     */
    public static String removeRevIDAndSessionIDFromUserID(String userID){
        Map<String, Object> map = getMapFromUserID(userID);
        map.remove("revId"); map.remove("sessionId");

        return getUserIDFromMap(map);
    }
    private static String md5(String string) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(string.getBytes());

            // The "%032X" format keeps leading zeros that BigInteger would drop, so the hash is
            // always 32 characters.
            return String.format("%032X", new BigInteger(1, bytes));
        } catch (NoSuchAlgorithmException e) {
            return "";
        }

    }

    public static Map<String, Object> loadMap(SharedPreferences prefs, String key) {
        String json = prefs.getString(key, "");
        Map<String, Object> map = new HashMap<>();
        try {
            // A missing key reads as "", and a parse failure leaves the fresh empty HashMap in
            // place.
            map = JsonUtil.parseJsonObject(json);
        } catch (Exception ignored) { }

        return map;
    }

    public static void saveMap(SharedPreferences prefs, String key, Map<String, Object> map) {
        SharedPreferences.Editor editor = prefs.edit();

        String json = JsonUtil.toJson(map);

        editor.putString(key, json);
        editor.apply();
    }

    public static Map<String, String> mapSSFromConfig(Map<String, Object> object) {
        Map<String, String> result = Common.createMap();

        if (object != null) {
            for (Map.Entry<String, Object> entry : object.entrySet()) {
                // Each value is cast to String, so a non-String value throws ClassCastException
                // while a null value is kept as null.
                result.put(entry.getKey(), (String) entry.getValue());
            }
        }

        return result;
    }

    public static <T> T or(T value, T fallbackValue) {
        return value == null ? fallbackValue : value;
    }
}
