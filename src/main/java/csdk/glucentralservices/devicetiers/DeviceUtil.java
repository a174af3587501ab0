/*
 * Gathers device hardware facts: CPU core count, screen pixel size, and GPU data queried through
 * EGL and OpenGL ES. getGlesData computes the GPU data once under a class lock and caches it,
 * including a null result. doGetGlesData initializes the default EGL display and finds the highest
 * OpenGL ES version any config supports. addGpuData then creates a context on that config in a
 * worker thread to read the vendor and renderer strings and check for ETC2 texture support. The
 * display is terminated after that thread ends.
 */
package csdk.glucentralservices.devicetiers;

import android.content.Context;
import android.graphics.Point;
import android.opengl.EGL14;
import android.opengl.EGLExt;
import android.opengl.GLES10;
import android.opengl.GLES11;
import android.opengl.GLES30;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.util.Scanner;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class DeviceUtil {
    /**
     * Both statics are read and written only inside the class lock in getGlesData.
     */
    private static GlesData sGlesData;
    private static boolean sGlesDataEvaluated;

    public static int getCpuCount() {
        // Android 4.2 or later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Runtime.getRuntime().availableProcessors();
        } else {
            Scanner s = null;

            try {
                // The file lists present CPUs as a range. For "0-3" (length 3), the text after the
                // last '-' is 3, so the result is 4. A single-CPU line such as "0" is too short
                // and skipped; if no line qualifies, 1 is returned.
                s = new Scanner(new File("/sys/devices/system/cpu/present"));
                while (s.hasNextLine()) {
                    String result = s.nextLine();

                    // We use a heuristic to determine the no. of cores (assume zero-based)
                    if (result.length() > 2) {
                        int last = Integer.parseInt(result.substring(result.lastIndexOf('-') + 1));
                        return last + 1;  // assumed zero-based
                    }
                }

                return 1;
            } catch (Exception e) {
                // Return true number of available processors below
            } finally {
                if (s != null) {
                    s.close();
                }
            }

            // Reached when the file is missing or its last range value does not parse as an
            // integer.
            return Runtime.getRuntime().availableProcessors();
        }
    }

    public static Point getScreenSize(Context context) {
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point screenSize = new Point();

        // Android 4.2 or later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // getRealSize reports the full display, including areas used by system decorations,
            // which getSize may leave out.
            display.getRealSize(screenSize);
        }
        // Android 3.2 or later and below 4.2
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(screenSize);
        }
        // Android 3.1 or earlier
        else {
            // Oldest releases take the size from the display metrics of the context's resources.
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            return new Point(dm.widthPixels, dm.heightPixels);
        }

        return screenSize;
    }

    /**
     * Returns GLES data for the current device. If already retrieved, cached value is returned.
     */
    public static GlesData getGlesData() {
        // Concurrent first callers wait on the lock while one does the EGL work. The flag is set
        // in finally, so a null result or an exception is never retried. After a throw, later
        // calls return null.
        synchronized (DeviceUtil.class) {
            if (!sGlesDataEvaluated) {
                try {
                    sGlesData = doGetGlesData();
                } finally {
                    sGlesDataEvaluated = true;
                }
            }

            return sGlesData;
        }
    }

    /**
     * Returns null when EGL initialization or either config query fails.
     */
    private static GlesData doGetGlesData() {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        // This array is reused as an output buffer: first for the config count, then for each
        // config's renderable-type bits.
        int[] version = new int[1];
        if (!egl.eglInitialize(display, null)) {
            return null;                // init failed
        }

        try {
            final GlesData glesData = new GlesData();
            boolean hasKhrCreateContext = hasExtension(egl.eglQueryString(display, EGL10.EGL_EXTENSIONS),
                    "EGL_KHR_create_context");

            // Get configs
            if (!egl.eglGetConfigs(display, null, 0, version)) {
                return null;
            }

            EGLConfig[] configs = new EGLConfig[version[0]];
            if (!egl.eglGetConfigs(display, configs, version[0], version)) {
                return null;
            }

            // Go through configs, find best GLES version
            EGLConfig singleConfig = null;
            int highestVersion = 0;

            for (int i = 0, n = version[0]; i < n; ++i) {
                int esVersion = 0;

                if (egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_RENDERABLE_TYPE, version)) {
                    // The ES 3 bit is only trusted when EGL_KHR_create_context is advertised;
                    // otherwise such a config counts as ES 2 or lower.
                    if (hasKhrCreateContext && (version[0] & EGLExt.EGL_OPENGL_ES3_BIT_KHR) == EGLExt.EGL_OPENGL_ES3_BIT_KHR) {
                        esVersion = 3;
                    } else if ((version[0] & EGL14.EGL_OPENGL_ES2_BIT) == EGL14.EGL_OPENGL_ES2_BIT) {
                        esVersion = 2;
                    } else if ((version[0] & EGL14.EGL_OPENGL_ES_BIT) == EGL14.EGL_OPENGL_ES_BIT) {
                        esVersion = 1;
                    }
                }

                // Strict > keeps the first config seen at the highest version. If no config sets
                // an ES bit, highestVersion stays 0 and a null config is passed on.
                if (esVersion > highestVersion) {
                    highestVersion = esVersion;
                    singleConfig = configs[i];
                }
            }

            glesData.highestEsVersion = highestVersion;
            addGpuData(egl, display, singleConfig, glesData);
            return glesData;
        } finally {
            // Runs on every path after a successful initialize, including after the worker thread
            // in addGpuData has finished.
            egl.eglTerminate(display);
        }
    }

    /**
     * eglMakeCurrent binds a context to the calling thread, so running on a fresh thread leaves
     * any context current on the caller untouched. join blocks until the strings are read and
     * makes the thread's writes to glesData visible here.
     */
    private static void addGpuData(final EGL10 egl, final EGLDisplay display,
                                   final EGLConfig config, final GlesData glesData) {
        // GL operations need to run in a GL context
        Thread thread = new Thread() {
            @Override
            public void run() {
                EGLContext ctx = egl.eglCreateContext(display, config,
                        EGL10.EGL_NO_CONTEXT, null);

                // On failure the GPU strings stay null.
                if (ctx == null) {
                    return;
                }

                EGLSurface surface = null;

                try {
                    int[] surfaceAttributes = {
                            EGL10.EGL_WIDTH, 16,
                            EGL10.EGL_HEIGHT, 16,
                            EGL10.EGL_NONE
                    };
                    // A 16x16 pbuffer gives the context a drawable without needing a window.
                    surface = egl.eglCreatePbufferSurface(display, config, surfaceAttributes);

                    if (!egl.eglMakeCurrent(display, surface, surface, ctx)) {
                        return;         // can't make current
                    }

                    glesData.gpuVendor = GLES10.glGetString(GLES10.GL_VENDOR);
                    glesData.gpuRenderer = GLES10.glGetString(GLES10.GL_RENDERER);

                    int[] formats = new int[20];
                    // This first query only writes the format count into formats[0].
                    GLES10.glGetIntegerv(GLES11.GL_NUM_COMPRESSED_TEXTURE_FORMATS, formats, 0);
                    int fmtCount = formats[0];

                    // A larger array is allocated only when more than 20 formats exist; otherwise
                    // the 20 slots are reused.
                    if (fmtCount > 20) {
                        formats = new int[fmtCount];
                    }

                    GLES10.glGetIntegerv(GLES11.GL_COMPRESSED_TEXTURE_FORMATS, formats, 0);
                    for (int i = 0; i < fmtCount; i++) {
                        // supportedTextureFormat stays null unless ETC2 RGB8 appears in the list.
                        if (formats[i] == GLES30.GL_COMPRESSED_RGB8_ETC2) {
                            glesData.supportedTextureFormat = "ETC2";
                            break;
                        }
                    }
                } finally {
                    // Unbinds first so the surface and context can be destroyed, including after
                    // the early return when making current failed.
                    egl.eglMakeCurrent(display,
                            EGL10.EGL_NO_SURFACE,
                            EGL10.EGL_NO_SURFACE,
                            EGL10.EGL_NO_CONTEXT);
                    if (surface != null) {
                        egl.eglDestroySurface(display, surface);
                    }
                    egl.eglDestroyContext(display, ctx);
                }
            }
        };
        thread.start();

        try {
            thread.join();
        } catch (InterruptedException ex) {
            // The caller sees interruption as an unchecked exception rather than partial data.
            throw new RuntimeException(ex);
        }
    }

    /**
     * Checks whether the space-separated extension list contains the given extension.
     */
    private static boolean hasExtension(String haystack, String needle) {
        // A hit only counts when it ends at the string's end or before a space. Searching
        // "EGL_KHR_create_context" inside "EGL_KHR_create_context_no_error" fails that test, and
        // the search resumes after the hit.
        int index = haystack.indexOf(needle);
        while (index >= 0) {
            int stop = index + needle.length();
            if (stop == haystack.length() || haystack.charAt(stop) == ' ') {
                return true;
            }
            index = haystack.indexOf(needle, stop);
        }
        return false;
    }

    /**
     * highestEsVersion ranges from 0 to 3. The strings remain null when they could not be read,
     * and supportedTextureFormat is set only for ETC2.
     */
    public static class GlesData {
        public int highestEsVersion;
        public String gpuVendor;
        public String gpuRenderer;
        public String supportedTextureFormat;
    }
}
