package compat

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import com.minotec.net.puzzleplus.R

/**
 * The app's notification channel (Android O and later), where push messages are posted.
 */
@RequiresApi(Build.VERSION_CODES.O)
object NotificationChannelBuilder {
    /**
     * Notifications are tied to the channel by this id. A new id makes a new channel, and user
     * settings made on the old one do not carry over.
     */
    const val CHANNEL_ID = "com.minotec.net.jigsawChannel"

    /**
     * Makes the channel (creating an existing channel again changes nothing) and returns a
     * builder of a notification on it.
     */
    @JvmStatic
    fun create(ctx: Context): Notification.Builder {
        val manager = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, ctx.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT))
        // Notifications from this builder post to CHANNEL_ID, which exists by now because it was
        // created just above.
        return Notification.Builder(ctx, CHANNEL_ID)
    }
}
