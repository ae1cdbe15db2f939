/*
 * Runnable that loads the preview image of a new blitz announcement into an ImageView with
 * Picasso. It passes the loaded or failed result to the preview callback.
 */
package com.minotec.net.puzzleplus.fcm;

import android.widget.ImageView;

import com.minotec.net.puzzleplus.managers.networking.NetworkManager;
import com.squareup.picasso.Picasso;

public final class PreviewImageLoader implements Runnable {
    public final AppFirebaseMessagingService.AnnounceNewBlitz announcement;
    public final ImageView iconView;
    public final AppFirebaseMessagingService.NewBlitzPreviewCallback callback;

    /**
     * The constructor only stores its arguments; nothing loads until run is called. Picasso's into
     * must be called on the main thread, so run has to execute there.
     */
    public PreviewImageLoader(AppFirebaseMessagingService.AnnounceNewBlitz announcement, ImageView iconView, AppFirebaseMessagingService.NewBlitzPreviewCallback callback) {
        this.announcement = announcement;
        this.iconView = iconView;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // The preview URL of the announcement goes to the loader as the server setting routes it.
        Picasso.get()
                .load(NetworkManager.routeUrl(announcement.getPreviewUrl()))
                .into(iconView, callback);
    }
}
