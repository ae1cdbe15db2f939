/*
 * Sets a fixed description string on the given notification channel.
 */
package app.log;

import android.app.NotificationChannel;

public final class ChannelDescriptionHelper {
    public static void applyDescription(NotificationChannel channel) {
        channel.setDescription("All Puzzle Plus notifications");
    }
}
