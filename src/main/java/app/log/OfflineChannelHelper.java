/*
 * Sets a fixed light color on a channel, and looks up the offline channel by id, returning null
 * when it has not been created.
 */
package app.log;

import android.app.NotificationChannel;
import android.app.NotificationManager;

public final class OfflineChannelHelper {
    public static void setLightColor(NotificationChannel channel) {
        channel.setLightColor(-65536);
    }

    public static NotificationChannel getOfflineChannel(NotificationManager manager) {
        return manager.getNotificationChannel("offline_notification_channel");
    }
}
