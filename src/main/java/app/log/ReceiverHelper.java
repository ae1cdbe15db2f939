/*
 * Turns on lights for a notification channel, and registers a null receiver with flag 4, which
 * only returns the current sticky intent that matches the filter, or null.
 */
package app.log;

import android.app.NotificationChannel;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class ReceiverHelper {
    public static void enableLights(NotificationChannel channel) {
        channel.enableLights(true);
    }

    public static Intent registerReceiver(Context context, IntentFilter intentFilter) {
        return context.registerReceiver(null, intentFilter, 4);
    }
}
