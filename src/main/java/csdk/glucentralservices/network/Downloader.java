/*
 * Runs downloads one at a time on a single worker thread. init must run before download or
 * destroy, because both use the worker it creates. Each download creates the destination's parent
 * folders, fetches the file through NetworkUtils.downloadIntoFile and reports success for a 2xx
 * code; any exception is reported as a failure.
 */
package csdk.glucentralservices.network;

import android.content.Context;

import java.io.File;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs downloads one at a time on its own worker thread, between init() and destroy().
 */
public class Downloader {
    private static final long TIMEOUT_MS = 60000;

    private ExecutorService mWorker;

    public interface DownloadListener {
        /** Called on the worker thread. */
        void onDownloadComplete(boolean success, DownloadInfo downloadInfo);
    }

    public Downloader(Context context) {
    }

    public void init() {
        mWorker = Executors.newSingleThreadExecutor();
    }

    public void destroy() {
        // shutdownNow interrupts the running download and drops queued ones, whose listeners are
        // never called.
        mWorker.shutdownNow();
    }

    public void download(final String url, final String dest, final DownloadListener listener) {
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                try {
                    File file = new File(dest);
                    File parent = file.getAbsoluteFile().getParentFile();
                    // mkdirs returns false when the folders already exist; the result is ignored,
                    // and a real failure shows up as a failed download.
                    parent.mkdirs();
                    int code = NetworkUtils.downloadIntoFile(new URL(url), file, TIMEOUT_MS).code;
                    // Example: 200 or 204 counts as success, 304 or 404 does not, and the 0 from a
                    // connection failure also fails.
                    success = code >= 200 && code < 300;
                } catch (Exception e) {
                    // reported as a failed download
                }
                // Called for every task that runs, with the same dest whether or not it succeeded.
                listener.onDownloadComplete(success, new DownloadInfo(dest));
            }
        });
    }
}
