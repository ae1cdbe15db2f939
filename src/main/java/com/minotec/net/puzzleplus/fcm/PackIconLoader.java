/*
 * Runnable that loads a pack's icon into an ImageView with Picasso. It takes the icon URL from the
 * push data, passes it through NetworkManager.routeUrl, and reports the outcome to the given
 * callback.
 */
package com.minotec.net.puzzleplus.fcm;

import android.widget.ImageView;

import com.minotec.net.puzzleplus.managers.networking.NetworkManager;
import com.squareup.picasso.Picasso;

public final class PackIconLoader implements Runnable {
    public final AppFirebaseMessagingService.PackPushData packData;
    public final ImageView iconView;
    public final AppFirebaseMessagingService.PackImageCallback callback;

    public PackIconLoader(AppFirebaseMessagingService.PackPushData packData, ImageView iconView, AppFirebaseMessagingService.PackImageCallback callback) {
        this.packData = packData;
        this.iconView = iconView;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Picasso requires into to be called on the main thread, so run must execute there. The
        // download itself runs in the background, and the callback is told when it finishes.
        Picasso.get()
                .load(NetworkManager.routeUrl(packData.getIcon_url()))
                .into(iconView, callback);
    }
}
