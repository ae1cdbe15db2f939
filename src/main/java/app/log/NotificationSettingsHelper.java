/*
 * Platform behaviour for API 26 and up: reports the mobile-data state, builds the app notification
 * settings intent, checks whether the offline notification channel is blocked, and creates that
 * channel. isOfflineChannelDisabled and createOfflineNotificationChannel both work on the
 * "offline_notification_channel" id that ChannelFactory and OfflineChannelHelper use.
 */
package app.log;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.google.android.gms.internal.ads.Ja;
import com.google.android.gms.internal.ads.Ta;

import adclient.AdConfig;
import adservices.AdServices;

@TargetApi(26)
public class NotificationSettingsHelper extends PlatformCompat {
    @Override
    public final int getDataState(Context context, TelephonyManager telephonyManager) {
        DeviceUtils utils = AdServices.instance.utils;
        // Returns 2 only when the network-state permission is held and data is enabled, and 1
        // otherwise; the && means isDataEnabled is called only after the permission check passes.
        if (DeviceUtils.hasPermission(context, "android.permission.ACCESS_NETWORK_STATE") && telephonyManager.isDataEnabled()) {
            return 2;
        }
        return 1;
    }

    @Override
    public final Intent createNotificationSettingsIntent(Activity activity) {
        Intent intent = new Intent();
        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
        intent.putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName());
        return intent;
    }

    @Override
    public final boolean isOfflineChannelDisabled(Context context) {
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        NotificationChannel offlineChannel = OfflineChannelHelper.getOfflineChannel(notificationManager);
        // A channel that was never created counts as not disabled, and only importance 0 counts as
        // disabled.
        if (offlineChannel == null) {
            return false;
        }
        int importance = offlineChannel.getImportance();
        return importance == 0;
    }

    @Override
    public final void createOfflineNotificationChannel(Context context) {
        ConfigurationHelper.doNothing();
        Ja ja = Ta.e8;
        AdConfig config = AdConfig.instance;
        // The importance comes from a config flag read as an Integer and unboxed when it is passed
        // to the factory.
        Integer integer = (Integer) config.flags.a(ja);
        NotificationChannel notificationChannel = ChannelFactory.createOfflineChannel(integer);
        // Configured before createNotificationChannel registers it with the system.
        TimeoutException2.configureChannel(notificationChannel);
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(notificationChannel);
    }
}
