/*
 * Decides whether the device is a tablet from the physical size of the default display in inches.
 * The display metrics come from a getter chosen once by API level: on Android 4.2 (API 17) and
 * later it uses the real metrics of the display, and on older versions the plain metrics from
 * WindowManager. Pixel counts divided by dots per inch give the width and height in inches, and
 * the diagonal decides the result.
 */
package csdk.gluads.util;

import android.content.Context;
import android.graphics.PointF;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class DeviceUtil {

  public static boolean isTablet(Context context) {
    PointF sizeInches = defaultDisplayPhysicalSizeInInches(context);

    return isTablet(sizeInches.x, sizeInches.y);
  }

  public static boolean isTablet(float widthInches, float heightInches) {
      double diagonalSize = Math.sqrt(widthInches * widthInches + heightInches * heightInches);

      // The cutoff is a 6.9-inch diagonal. For example 2.5 x 5.0 inches gives about 5.59 (a
      // phone), and 4.5 x 6.0 gives 7.5 (a tablet).
      return diagonalSize >= 6.9;
  }

  public static PointF defaultDisplayPhysicalSizeInInches(Context context) { return physicalSizeInInches(sDMGetter.defaultDisplayMetrics(context)); }
  public static PointF physicalSizeInInches(DisplayMetrics dm) {
      // Inches are pixels divided by density; for example 1080 px at 420 xdpi is about 2.57
      // inches. Each axis uses its own dpi because xdpi and ydpi can differ.
      float widthInches = dm.widthPixels / dm.xdpi;
      float heightInches = dm.heightPixels / dm.ydpi;

      return new PointF(widthInches, heightInches);
  }

  /**
   * Chosen once when the class is loaded, so the API-level check runs only a single time.
   */
  private static final IDefaultDisplayMetricsGetter sDMGetter = defaultDisplayMetricsGetter();

  private interface IDefaultDisplayMetricsGetter {
    public DisplayMetrics defaultDisplayMetrics(Context context);
  }

  private static IDefaultDisplayMetricsGetter defaultDisplayMetricsGetter() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
      return new API17_DefaultDisplayMetricsGetter();
    else
      return new API1_DefaultDisplayMetricsGetter();
  }

  private static class API17_DefaultDisplayMetricsGetter implements IDefaultDisplayMetricsGetter {
    @Override public DisplayMetrics defaultDisplayMetrics(Context context) {
      // Real metrics cover the full display, including areas taken by system bars, so the size
      // matches the physical screen.
      return API17.realDisplayMetrics(API17.defaultDisplay(context));
    }
  }

  private static class API1_DefaultDisplayMetricsGetter implements IDefaultDisplayMetricsGetter {
    @Override public DisplayMetrics defaultDisplayMetrics(Context context) {
      return API1.realDisplayMetrics(API1.defaultDisplay(context));
    }
  }

  public static class API1 {
    public static Display defaultDisplay(Context context) {
      WindowManager manager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

      return manager.getDefaultDisplay();
    }

    /**
     * Fallback for versions before 4.2. getMetrics can leave out the space used by system
     * decorations, so the size computed from it may be a little smaller.
     */
    public static DisplayMetrics realDisplayMetrics(Display display) {
      DisplayMetrics result = new DisplayMetrics();

      display.getMetrics(result);

      return result;
    }
  }

  public static class API17 {
    public static Display defaultDisplay(Context context) {
      DisplayManager manager = (DisplayManager)context.getSystemService(Context.DISPLAY_SERVICE);

      return manager.getDisplay(Display.DEFAULT_DISPLAY);
    }

    /**
     * getRealMetrics needs API 17 or later, so it is reached only through the getter chosen for
     * API 17 and later.
     */
    public static DisplayMetrics realDisplayMetrics(Display display) {
      DisplayMetrics result = new DisplayMetrics();

      display.getRealMetrics(result);

      return result;
    }
  }
}
