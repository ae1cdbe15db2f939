/*
 * Lets the given activity show over the lock screen.
 */
package app.ads;

import android.app.Activity;

public final class WindowHelper {

    public static void showWhenLocked(Activity activity) {
        activity.setShowWhenLocked(true);
    }
}
