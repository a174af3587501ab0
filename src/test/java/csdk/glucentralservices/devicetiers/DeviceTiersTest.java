/*
 * Tests how DeviceTiers chooses a tier from GPU vendor and renderer, GLES version, core count and
 * screen size, and how DeviceUtil probes GLES data through ShadowGLES10. gpu() must run before
 * each probe that should see new values, because DeviceUtil otherwise keeps its earlier result.
 * Tiers are compared as strings: the number, plus "f" when it is a fallback.
 */
package csdk.glucentralservices.devicetiers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.opengl.GLES30;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.engine.ShadowGLES10;

@RunWith(RobolectricTestRunner.class)
public class DeviceTiersTest {
    /** Sets the stand-in GPU and drops DeviceUtil's cached probe, which outlives a test. */
    public static void gpu(String vendor, String renderer, int es) throws Exception {
        ShadowGLES10.setGpu(vendor, renderer);
        ShadowGLES10.setGlesVersion(es);
        Field evaluated = DeviceUtil.class.getDeclaredField("sGlesDataEvaluated");
        evaluated.setAccessible(true);
        evaluated.set(null, false);
    }

    private static String str(DeviceTier t) {
        return t.tier + (t.fallback ? "f" : "");
    }

    @After
    public void tearDown() throws Exception {
        ShadowGLES10.reset();
        // Every test ends with the shadow reset to a fixed vendor, ES 3 and a dropped cache, the
        // state AndroidPlatformTest.deviceInfo also sets up.
        gpu("Stand-in Vendor", "Stand-in Renderer", 3);
    }

    @Test
    public void tierFromGpuCoresAndScreen() throws Exception {
        gpu("Imagination Technologies", "PowerVR SGX 544MP", 2);
        // The expected tier depends on the host's cores: 1 core gives 0, 4 or more give 3, and
        // otherwise 2.
        int cores = Runtime.getRuntime().availableProcessors();
        // the default screen's long side is under 1024
        String expected = cores == 1 ? "0" : cores >= 4 ? "3" : "2";
        assertEquals(expected, str(DeviceTiers.getDeviceTier(RuntimeEnvironment.getApplication())));
        DeviceUtil.GlesData data = DeviceUtil.getGlesData();
        assertEquals(2, data.highestEsVersion);
        assertEquals("Imagination Technologies", data.gpuVendor);
        assertEquals("PowerVR SGX 544MP", data.gpuRenderer);
        // With the shadow's default format list, ETC2 is reported.
        assertEquals("ETC2", data.supportedTextureFormat);
    }

    @Test
    public void glesVersionAndTextureFormats() throws Exception {
        gpu("V", "R", 1);
        // With only this format listed, the texture format comes back null.
        ShadowGLES10.setCompressedTextureFormats(0x8D64);
        assertEquals(1, DeviceUtil.getGlesData().highestEsVersion);
        assertNull(DeviceUtil.getGlesData().supportedTextureFormat);
        // ETC2 in the last of 25 entries is still found, so the whole list is searched.
        int[] many = new int[25];
        many[24] = GLES30.GL_COMPRESSED_RGB8_ETC2;
        ShadowGLES10.setCompressedTextureFormats(many);
        // gpu() must follow the format change, or getGlesData would reuse the ES 1 probe cached
        // above.
        gpu("V", "R", 3);
        assertEquals(3, DeviceUtil.getGlesData().highestEsVersion);
        assertEquals("ETC2", DeviceUtil.getGlesData().supportedTextureFormat);
    }

    @Test
    public void vendorBranchesAndCoreTables() throws Exception {
        // Reading across rows: Adreno 530 with 1 core is tier 1 and with 8 cores tier 6; Rogue
        // G6430 with 4 cores is tier 3 at 1200x1920 but 5 at 1080x1920; an unknown vendor falls
        // back to 1f.
        String[] cases = {
                // vendor|renderer|GLES|cores|width|height|tier (f: fallback)
                "|PowerVR SGX 544|2|1|800|480|0",
                "|PowerVR SGX 544|2|4|1080|1920|4",
                "|PowerVR SGX 544|2|2|600|1024|2",
                "|PowerVR Rogue G6430|3|4|1200|1920|3",
                "|PowerVR Rogue G6430|3|4|1080|1920|5",
                "|PowerVR Rogue G6200|3|6|1080|1920|3f",
                "|PowerVR Rogue G6200|3|2|1080|1920|2f",
                "|PowerVR Rogue G6200|3|12|1080|1920|5f",
                "|PowerVR Rogue X|3|8|1080|1920|5f",
                "|PowerVR Rogue X|2|4|1080|1920|3f",
                "Qualcomm|Adreno (TM) 530|3|1|1080|1920|1",
                "Qualcomm|Adreno (TM) 530|3|8|1080|1920|6",
                "Qualcomm|Adreno (TM) 320|2|3|720|1280|2f",
                "Qualcomm|Adreno (TM) 305|2|3|720|1280|2",
                "ARM|Mali-400 MP|2|2|480|800|2",
                "ARM|Mali-G78|3|8|1080|2400|7",
                "NVIDIA|NVIDIA Tegra 3|2|2|800|1280|1",
                "NVIDIA|NVIDIA Tegra 3|2|2|600|1024|2",
                "NVIDIA|NVIDIA Tegra 3|2|1|600|1024|2f",
                "NVIDIA|NVIDIA Tegra|3|4|1080|1920|6",
                "Vivante Corporation|GC1000 core|2|4|600|1024|1",
                "Vivante Corporation|GC9999 core|3|8|600|1024|1f",
                "Broadcom|VideoCore IV HW|2|2|480|800|2",
                "Stand-in Vendor|Stand-in Renderer|3|8|1080|1920|1f",
        };
        for (String c : cases) {
            // split takes a regex, so the pipe is escaped; a leading empty vendor field is kept as
            // "".
            String[] f = c.split("\\|");
            gpu(f[0], f[1], Integer.parseInt(f[2]));
            // This overload takes cores, width and height directly instead of reading them from
            // the device.
            DeviceTier t = DeviceTiers.getDeviceTier(Integer.parseInt(f[3]), Integer.parseInt(f[4]), Integer.parseInt(f[5]));
            assertEquals(c, f[6], str(t));
        }
    }
}
