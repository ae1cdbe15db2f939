/*
 * Builds notification channels with fixed ids: the offline channel takes its importance from the
 * caller, and the fallback channel takes its name from the caller with importance fixed at 3.
 */
package app.log;

import android.app.NotificationChannel;

public final class ChannelFactory {
    public static NotificationChannel createOfflineChannel(int importance) {
        return new NotificationChannel("offline_notification_channel", "AdMob Offline Notifications", importance);
    }

    public static NotificationChannel createFallbackChannel(String name) {
        final int importance = 3;
        return new NotificationChannel("fcm_fallback_notification_channel", name, importance);
    }
}
