/*
 * Bridges native code to Android services: HTTP requests, file downloads, one-shot timers, private
 * files and preferences, device facts, consent and web view screens, URLs and toasts. Work that
 * finishes later runs on a new thread, the shared Timer thread, the Downloader or the UI thread,
 * and reports back through the private native methods, passing along the long callback handle the
 * caller supplied. The constructor must run first to start the Timer and Downloader; destroy stops
 * both, and later calls to scheduleEvent throw IllegalStateException. Only the application context
 * is kept.
 */
package csdk.glucentralservices.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import csdk.gluads.util.Common;
import csdk.glucentralservices.consent.ConsentUI;
import csdk.glucentralservices.consent.IConsentListener;
import csdk.glucentralservices.devicetiers.DeviceTier;
import csdk.glucentralservices.devicetiers.DeviceTiers;
import csdk.glucentralservices.devicetiers.DeviceUtil;
import csdk.glucentralservices.kvstore.StringStore;
import csdk.glucentralservices.network.DownloadInfo;
import csdk.glucentralservices.network.Downloader;
import csdk.glucentralservices.network.NetworkResponse;
import csdk.glucentralservices.network.NetworkUtils;
import csdk.glucentralservices.webview.IWebViewListener;
import csdk.glucentralservices.webview.WebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AndroidPlatform {
    private final Context mContext;
    private final Timer mTimer;
    private final Downloader mDownloader;

    public AndroidPlatform(Context context) {
        // Keeping the application context means no activity is held after it closes; it also means
        // openURL must add FLAG_ACTIVITY_NEW_TASK before starting an activity.
        mContext = context.getApplicationContext();
        // One named background thread serves every scheduleEvent call, so timer callbacks run one
        // after another, never at the same time.
        mTimer = new Timer("GluCentralServices-AndroidPlatform");
        mDownloader = new Downloader(mContext);
        // The Downloader is initialised here so it is ready before the first downloadFile call
        // that uses it.
        mDownloader.init();
    }

    /**
     * Releases the Downloader and cancels the Timer, dropping any scheduled events that have not
     * fired yet.
     */
    public void destroy() {
      mDownloader.destroy();
      mTimer.cancel();
    }

    /**
     * Headers arrive as a flat key, value array: {"Accept","json","X","1"} gives two entries, a
     * repeated key keeps its last value, and an odd length throws ArrayIndexOutOfBoundsException.
     * The URL is parsed on the caller's thread, so a malformed URL throws here before any thread
     * starts.
     */
    public void sendHTTPRequest(String url, final String method, String[] headers, final String body, final long timeoutMS, final long nativeCallback) throws MalformedURLException {
        final URL parsedUrl = new URL(url);
        final Map<String, String> headerMap = new HashMap<>();
        if (headers != null) {
            for (int i = 0; i < headers.length; i += 2) {
                headerMap.put(headers[i], headers[i + 1]);
            }
        }

        runAsync(new Runnable() {
            @Override
            public void run() {
                // Runs on its own new thread; the status code, raw body bytes and integrity code
                // are all handed to native code together.
                NetworkResponse response = NetworkUtils.sendRequest(method, parsedUrl, headerMap, body, timeoutMS);
                onHTTPResponse(nativeCallback, response.code, response.body, response.integrityCode);
            }
        });
    }

    public void downloadFile(String url, final String dest, final long timeoutMS, final long nativeCallback, boolean useDownloader) throws MalformedURLException {
        final URL parsedUrl = new URL(url);

        // The Downloader is used only when the caller asks for it and the device runs API 19 or
        // later; otherwise the file is fetched directly on a new thread.
        if (useDownloader && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            Downloader.DownloadListener downloadListener = new Downloader.DownloadListener() {
                @Override
                public void onDownloadComplete(boolean success, DownloadInfo downloadInfo) {
                    // Failure reports code 0 with an empty path; success always reports 200 and
                    // the path from DownloadInfo, not the requested dest.
                    int code = 0;
                    String file = "";
                    if (success) {
                        code = 200;
                        file = downloadInfo.destinationPath;
                    }
                    onDownloadResponse(nativeCallback, code, file);
                }
            };
            // The raw url string is passed on; parsing it above still makes a malformed URL throw
            // before the download starts.
            mDownloader.download(url, dest, downloadListener);
        } else {
            runAsync(new Runnable() {
                @Override
                public void run() {
                    File destFile = new File(dest);
                    // dest must include a parent directory; if that directory is missing and
                    // cannot be created, native code gets code 0 and an empty path.
                    if (!destFile.getParentFile().exists()) {
                        if (!destFile.getParentFile().mkdirs()) {
                            onDownloadResponse(nativeCallback, 0, "");
                            return;
                        }
                    }
                    NetworkResponse response = NetworkUtils.downloadIntoFile(parsedUrl, destFile, timeoutMS);
                    String file = "";
                    // Any 2xx status returns the dest path; other statuses pass through with an
                    // empty path, so a 404 is reported as (404, "").
                    if (response.code >= 200 && response.code < 300) {
                        file = dest;
                    }
                    onDownloadResponse(nativeCallback, response.code, file);
                }
            });
        }
    }

    /**
     * Fires once after timeoutMS on the shared Timer thread; no handle is returned, so the event
     * cannot be cancelled on its own.
     */
    public void scheduleEvent(long timeoutMS, final long nativeCallback) {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                onTimerEvent(nativeCallback);
            }
        };
        mTimer.schedule(task, timeoutMS);
    }

    public String privateFilePath() {
        return mContext.getFilesDir().toString();
    }

    /**
     * Returns whether the directory exists, creating it first when it is missing and create is
     * true.
     */
    public boolean checkPrivateDirectoryExists(String pathString, boolean create) {
        File path = new File(pathString);
        if (!path.exists() && create) {
            return path.mkdirs();
        }
        return path.exists();
    }

    /**
     * Deletes depth first, because File.delete fails on a non-empty directory. Only the top-level
     * delete result is returned, so a child that cannot be removed shows up as false at the root.
     */
    public boolean removePrivateData(String cacheDir) {
        File csdkPath = new File(cacheDir);
        if (csdkPath.isDirectory()) {
            String[] children = csdkPath.list();
            if (children.length > 0) {
                for (String child : children) {
                    removePrivateData(new File(csdkPath, child).getPath());
                }
            }
        }
        return csdkPath.delete();
    }

    /**
     * Returns an empty string when the package lookup fails.
     */
    public String getApplicationVersion() {
        String version = "";
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // nothing to do
        }
        return version;
    }

    public String getApplicationID() {
        return mContext.getPackageName();
    }

    /**
     * Returns flat key, value pairs for stored keys only: for keys {a,b} with only b stored the
     * result is {b, value}. The array therefore holds at most twice as many entries as keys.
     */
    public String[] readProperties(String fileName, String[] keys) {
        SharedPreferences preferences = mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        List<String> outList = new ArrayList<>(keys.length * 2);
        for (String key : keys) {
            String val = preferences.getString(key, null);
            if (val != null) {
                outList.add(key);
                outList.add(val);
            }
        }
        return outList.toArray(new String[outList.size()]);
    }

    /**
     * apply runs in finally, so pairs already written are still saved if an odd-length array
     * throws; the write to disk is asynchronous.
     */
    public void writeProperties(String fileName, String[] keysAndValues) {
        SharedPreferences preferences = mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        try {
            for (int i = 0; i < keysAndValues.length; i+=2) {
                String key = keysAndValues[i];
                String val = keysAndValues[i + 1];
                editor.putString(key, val);
            }
        } finally {
            editor.apply();
        }
    }

    /**
     * Reads data from its position to its limit in chunks of up to 1024 bytes, leaving position
     * equal to limit. The 16-byte MD5 result goes into digest at its current position, so digest
     * needs 16 bytes remaining or put throws BufferOverflowException.
     */
    public void md5(ByteBuffer data, ByteBuffer digest) throws NoSuchAlgorithmException {
        byte[] tmp = new byte[1024];
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        while (data.remaining() > 0) {
            int count = Math.min(1024, data.remaining());
            data.get(tmp, 0, count);
            md5.update(tmp, 0, count);
        }
        digest.put(md5.digest());
    }

    public String getLocale() {
        return Locale.getDefault().toString();
    }

    /**
     * The tier number sits in the low bits and the fallback flag is ORed above it; a fallback tier
     * 2 becomes 2 | 0x100 = 258.
     */
    public int getDeviceTier() {
        DeviceTier tier = DeviceTiers.getDeviceTier(mContext);
        int deviceTier = tier.tier;
        if (tier.fallback) {
            // set fallback flag to the tier info
            deviceTier |= TIER_FALLBACK_FLAG;
        }
        return deviceTier;
    }

    public int getCpuCoreCount() {
        return DeviceUtil.getCpuCount();
    }

    public String getGpuDeviceVendor() {
        DeviceUtil.GlesData data = DeviceUtil.getGlesData();
        // Falls back to "Unknown" when no GLES data is available; getGpuDeviceName does the same.
        return data != null ? data.gpuVendor : "Unknown";
    }

    public String getGpuDeviceName() {
        DeviceUtil.GlesData data = DeviceUtil.getGlesData();
        return data != null ? data.gpuRenderer : "Unknown";
    }

    /**
     * Returns megabytes. On API 16 and later totalMem is in bytes, so it is divided by 1024 twice;
     * any exception returns 0.
     */
    public double getRamAmount() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                final ActivityManager am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
                am.getMemoryInfo(memoryInfo);
                return ((double)memoryInfo.totalMem) / 1024 / 1024;
            } catch (Exception e) {
                return 0;
            }
        }  else {
            try {
                // Older devices read the first line of /proc/meminfo and keep its last number,
                // which is in kB: "MemTotal: 2048000 kB" gives 2048000 / 1024 = 2000.0.
                RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
                String line = reader.readLine();
                Pattern p = Pattern.compile("(\\d+)");
                Matcher m = p.matcher(line);

                String value = "";

                while (m.find()) {
                    value = m.group(1);
                }
                reader.close();
                return Double.parseDouble(value) / 1024;
            } catch (IOException ex) {
                return 0;
            }
        }
    }

    public String getCpuName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The first ABI in the list is the one the device prefers.
            return Build.SUPPORTED_ABIS[0];
        }
        return Build.CPU_ABI;
    }

    public String getScreenSize() {
        Point screenSize = DeviceUtil.getScreenSize(mContext);
        // Puts the smaller side first so the result does not depend on orientation: 1920 by 1080
        // becomes "1080x1920".
        int w = Math.min(screenSize.x, screenSize.y), h = Math.max(screenSize.x, screenSize.y);
        return w + "x" + h;
    }

    public String getETC2IfSupported() {
        DeviceUtil.GlesData data = DeviceUtil.getGlesData();
        // Returns an empty string when no GLES data is available; otherwise returns whatever
        // texture format DeviceUtil reports.
        return data != null ? data.supportedTextureFormat : "";
    }

    public String generateUUID(){
        return UUID.randomUUID().toString();
    }

    public String getLanguage() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage();
    }

    // Bit set in the device tier value when the tier is a fallback
    private static final int TIER_FALLBACK_FLAG = 0x100;

    /**
     * Starts a new unpooled thread on every call; sendHTTPRequest and downloadFile without the
     * Downloader both use it.
     */
    private void runAsync(Runnable runnable) {
        new Thread(runnable).start();
    }

    /**
     * The activity is checked on the caller's thread, but ConsentUI is built and shown on the UI
     * thread. Events may be forwarded several times before the single completion; completion is
     * sent before deleteConsentCallbacks, so both handles are still valid when native code
     * receives it.
     */
    public void showConsent(final long nativeCallback, final long nativeEventCallback, final Activity activity,
                            final String deliveryDetailsJson) {
        if (activity == null) {
            throw new IllegalArgumentException("activity can't be null");
        }
        Common.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    new ConsentUI(activity).showConsent(deliveryDetailsJson, new IConsentListener() {
                        @Override
                        public void onConsentStatusReceived(String consentStatus, Throwable error) {
                            if (error != null) {
                                onShowConsentComplete(nativeCallback, error.getMessage());
                            } else {
                                onShowConsentComplete(nativeCallback, consentStatus);
                            }
                            deleteConsentCallbacks(nativeCallback, nativeEventCallback);
                        }

                        @Override
                        public void onConsentEventReceived(String eventInfo) {
                            onConsentEvent(nativeEventCallback, eventInfo);
                        }
                    });
                } catch (Exception e) {
                    // If showing the screen throws, the same complete-then-delete order still
                    // applies, so the native handles are released.
                    onShowConsentComplete(nativeCallback, e.getMessage());
                    deleteConsentCallbacks(nativeCallback, nativeEventCallback);
                }
            }
        });
    }

    /**
     * Unlike showConsent, it takes one callback handle and calls no delete; the response and the
     * error message reach native code as separate arguments, and either may be null.
     */
    public void showWebView(final long nativeCallback, final Activity activity, final String url,
                            final String infoJson) {
        if (activity == null) {
            throw new IllegalArgumentException("activity can't be null");
        }
        Common.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    new WebView(activity).show(url, infoJson, new IWebViewListener() {
                        @Override
                        public void onStatusReceived(String response, Throwable error) {
                            onShowWebViewComplete(nativeCallback, 
                                response,
                                error != null ? error.getMessage() : null);
                        }
                    });
                } catch (Exception e) {
                    onShowWebViewComplete(nativeCallback, null, e.getMessage());
                }
            }
        });
    }

    public void openURL(final String url) {
        Common.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // A generic VIEW intent lets the system pick a handler. The NEW_TASK flag is
                // required because the intent is started from the application context rather than
                // an activity.
                Intent intent = new Intent().setAction("android.intent.action.VIEW").setData(Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
    }

    public void presentToast(final String message) {
        Common.runOnUIThread(new Runnable() {
            public void run() {
                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    public boolean isNewInstall() {
        // Treats the install as new when no "tags" file exists in the private files directory.
        return !new File(privateFilePath() + "/tags").exists();
    }

    public String getFromStringStore(String key) {
        return StringStore.get(key);
    }

    public void setToStringStore(String key, String data) {
        StringStore.set(key, data);
    }

    /**
     * Returns null when the asset cannot be opened, while errors during reading propagate as
     * IOException. available() only sizes the builder's starting capacity, and bytes are decoded
     * with the platform default charset.
     */
    public String readAssetAsString(String fileName) throws IOException {
        AssetManager assetManager = mContext.getAssets();
        InputStream in;
        try {
            in = assetManager.open(fileName);
        } catch (IOException e) {
            return null;
        }
        Reader reader = new BufferedReader(new InputStreamReader(in));
        try {
            StringBuilder sb = new StringBuilder(in.available());
            char[] buffer = new char[16 * 1024];
            int read;
            while ((read = reader.read(buffer)) >= 0) {
                sb.append(buffer, 0, read);
            }
            return sb.toString();
        } finally {
            reader.close();
        }
    }

    /**
     * Implemented in the native library; these are called from background threads, the Timer
     * thread or the UI thread, depending on the operation.
     */
    private native void onHTTPResponse(long nativeCallback, int code, byte[] body, String integrityCode);

    private native void onTimerEvent(long nativeCallback);

    private native void onDownloadResponse(long nativeCallback, int code, String fileName);

    private native void onShowConsentComplete(long nativeCallback, String status);

    private native void onConsentEvent(long nativeCallback, String eventInfo);

    private native void onShowWebViewComplete(long nativeCallback, String status, String error);

    private native void deleteConsentCallbacks(long nativeCallback, long nativeEventCallback);
}
