// Stand-in for the device's EGL driver. It replaces the framework's hidden com.google.android.gles_jni.EGLImpl that
// javax.microedition.khronos.egl.EGLContext.getEGL() creates: Robolectric never loads javax classes into its sandbox,
// so no shadow can reach this one; a plain class found ahead of android-all on the test classpath does. One display
// advertising EGL_KHR_create_context, with two configs: an ES 1 one and one of the GLES version set through
// stubs.engine.ShadowGLES10.setGlesVersion (default 3). Contexts and surfaces are plain tokens; nothing is rendered.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLImpl implements EGL10 {
    /** System property with the GLES version: the sandboxed tests share no class with this one. */
    public static final String GLES_VERSION_PROPERTY = "stubs.egl.glesVersion";
    private static final int ES_BIT = 0x1, ES2_BIT = 0x4, ES3_BIT_KHR = 0x40;
    private static final EGLDisplay DISPLAY = new EGLDisplay() {};
    private static final EGLConfig ES1_CONFIG = new EGLConfig() {};
    private static final EGLConfig BEST_CONFIG = new EGLConfig() {};

    public EGLDisplay eglGetDisplay(Object nativeDisplay) { return DISPLAY; }

    /**
     * Leaves majorMinor unfilled, unlike EGL, which writes the version into it.
     */
    public boolean eglInitialize(EGLDisplay display, int[] majorMinor) { return display == DISPLAY; }

    public String eglQueryString(EGLDisplay display, int name) {
        return name == EGL_EXTENSIONS ? "EGL_KHR_image_base EGL_KHR_create_context" : "";
    }

    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] count) {
        // Writes two configs whatever size is, so an array shorter than two throws; EGL fills at
        // most size entries.
        if (configs != null) {
            configs[0] = ES1_CONFIG;
            configs[1] = BEST_CONFIG;
        }
        count[0] = 2;
        return true;
    }

    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        // Only EGL_RENDERABLE_TYPE is answered; EGL answers every config attribute.
        if (attribute != EGL_RENDERABLE_TYPE) {
            return false;
        }
        int version = config == BEST_CONFIG ? Integer.getInteger(GLES_VERSION_PROPERTY, 3) : 1;
        value[0] = ES_BIT | (version >= 2 ? ES2_BIT : 0) | (version >= 3 ? ES3_BIT_KHR : 0);
        return true;
    }

    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attribs) {
        return new EGLContextImpl(1);
    }

    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribs) { return new EGLSurface() {}; }

    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) { return true; }

    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) { return true; }

    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) { return true; }

    public boolean eglTerminate(EGLDisplay display) { return true; }

    // Not used by the app: unsupported.
    private static UnsupportedOperationException unused() { return new UnsupportedOperationException("EGL stand-in"); }
    public boolean eglChooseConfig(EGLDisplay d, int[] a, EGLConfig[] c, int s, int[] n) { throw unused(); }
    public int eglGetError() { throw unused(); }
    public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { throw unused(); }
    public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { throw unused(); }
    public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { throw unused(); }
    public EGLContext eglGetCurrentContext() { throw unused(); }
    public EGLDisplay eglGetCurrentDisplay() { throw unused(); }
    public EGLSurface eglGetCurrentSurface(int r) { throw unused(); }
    public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { throw unused(); }
    public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { throw unused(); }
    public boolean eglReleaseThread() { throw unused(); }
    public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { throw unused(); }
    public boolean eglWaitGL() { throw unused(); }
    public boolean eglWaitNative(int e, Object b) { throw unused(); }
}
