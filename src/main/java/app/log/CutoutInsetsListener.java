/*
 * Window-insets listener that records the display cutout rectangles into shared ad settings and
 * sets the activity window's cutout layout mode to 2. The cutout string is built only while the
 * stored value is null. After the first pass stores a value, which is an empty string when there
 * is no cutout, later inset passes skip this step. The insets are then passed to the view's own
 * handling unchanged.
 */
package app.log;

import android.app.Activity;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.google.android.gms.internal.ads.rj;

import java.util.Locale;

import adservices.AdServices;

public final class CutoutInsetsListener implements View.OnApplyWindowInsetsListener {
    public final Activity activity;

    public CutoutInsetsListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        AdServices instance = AdServices.instance;
        if (instance.adState.d().getCutoutInfo() == null) {
            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            rj adState = instance.adState;
            String cutoutInfo = "";
            if (displayCutout != null) {
                AdSettings settings = adState.d();
                for (Rect rect : displayCutout.getBoundingRects()) {
                    Locale locale = Locale.US;
                    // Each rect becomes "left,top,right,bottom", and rects are joined with "|",
                    // e.g. two rects give "0,0,100,80|980,0,1080,80".
                    String bounds = rect.left + "," + rect.top + "," + rect.right + "," + rect.bottom;
                    if (!TextUtils.isEmpty(cutoutInfo)) {
                        cutoutInfo = cutoutInfo.concat("|");
                    }
                    cutoutInfo = cutoutInfo.concat(bounds);
                }
                settings.setCutoutInfo(cutoutInfo);
            } else {
                adState.d().setCutoutInfo("");
            }
        }
        Window window = activity.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Attributes are reapplied only when the mode differs, so setAttributes is not called on
        // every inset pass.
        if (2 != attributes.layoutInDisplayCutoutMode) {
            CutoutHelper.setLayoutInDisplayCutoutMode(attributes, 2);
            window.setAttributes(attributes);
        }
        return view.onApplyWindowInsets(windowInsets);
    }
}
