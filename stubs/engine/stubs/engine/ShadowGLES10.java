// Stand-in for the device's GPU driver (shadow of android.opengl.GLES10): answers the vendor and renderer strings
// and the compressed texture formats, all settable by a test, as is the GLES version that the EGL stand-in
// (com.google.android.gles_jni.EGLImpl here) reports. The defaults name no real GPU and give GLES 3 with ETC2.
package stubs.engine;

import android.opengl.GLES10;
import android.opengl.GLES30;

import com.google.android.gles_jni.EGLImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(GLES10.class)
public class ShadowGLES10 {
    private static volatile String sVendor;
    private static volatile String sRenderer;
    private static volatile int[] sFormats;

    static {
        reset();
    }

    public static void setGpu(String vendor, String renderer) {
        sVendor = vendor;
        sRenderer = renderer;
    }

    /** GLES version (1..3) of the EGL stand-in's best config. */
    public static void setGlesVersion(int version) {
        System.setProperty(EGLImpl.GLES_VERSION_PROPERTY, Integer.toString(version));
    }

    public static void setCompressedTextureFormats(int... formats) {
        sFormats = formats.clone();
    }

    @Resetter
    public static void reset() {
        setGpu("Stand-in Vendor", "Stand-in Renderer");
        setCompressedTextureFormats(GLES30.GL_COMPRESSED_RGB8_ETC2);
        System.clearProperty(EGLImpl.GLES_VERSION_PROPERTY);
    }

    @Implementation
    protected static void _nativeClassInit() {
    }

    @Implementation
    protected static String glGetString(int name) {
        // Only vendor and renderer are answered; GL_VERSION, GL_EXTENSIONS and other names give
        // null, unlike GLES, which returns their strings.
        return name == GLES10.GL_VENDOR ? sVendor : name == GLES10.GL_RENDERER ? sRenderer : null;
    }

    @Implementation
    protected static void glGetIntegerv(int pname, int[] params, int offset) {
        if (pname == GLES10.GL_NUM_COMPRESSED_TEXTURE_FORMATS) {
            params[offset] = sFormats.length;
        } else if (pname == GLES10.GL_COMPRESSED_TEXTURE_FORMATS) {
            System.arraycopy(sFormats, 0, params, offset, sFormats.length);
        }
    }
}
