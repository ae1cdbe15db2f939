/*
 * Static pass-throughs that turn off vibration on a given notification channel and look up a
 * channel by a fixed id; the lookup returns null when no channel with that id exists.
 */
package app.log;

import android.app.NotificationChannel;
import android.app.NotificationManager;

public final class AvailabilityChannelHelper {
    public static void disableVibration(NotificationChannel channel) {
        channel.enableVibration(false);
    }

    public static NotificationChannel getAvailabilityChannel(NotificationManager manager) {
        return manager.getNotificationChannel("com.google.android.gms.availability");
    }
}
