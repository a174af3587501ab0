// Stand-in for the framework's hidden EGL context class (see EGLImpl beside it): javax.microedition.khronos.egl.EGL10
// builds EGL_NO_CONTEXT from it outside Robolectric's sandbox, where the framework's one would start the native GL.
// A context here is only a token and has no GL.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    public EGLContextImpl(long ctx) {
    }

    @Override
    public GL getGL() {
        // Always null here; the framework's context returns its GL object.
        return null;
    }
}
