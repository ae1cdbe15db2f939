/*
 * Static helpers: one reads a cutout's bottom safe inset without returning it, and the other
 * writes the cutout layout mode onto window layout params.
 */
package app.log;

import android.view.DisplayCutout;
import android.view.WindowManager;

public final class CutoutHelper {
    public static void readSafeInsetBottom(DisplayCutout displayCutout) {
        displayCutout.getSafeInsetBottom();
    }

    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams layoutParams, int layoutInDisplayCutoutMode) {
        layoutParams.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
    }
}
