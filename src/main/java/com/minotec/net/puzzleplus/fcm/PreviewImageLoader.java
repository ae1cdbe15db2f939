package com.minotec.net.puzzleplus.fcm;

import android.widget.ImageView;

import v4.q_2;

public final class PreviewImageLoader implements Runnable {
    public final AppFirebaseMessagingService.AnnounceNewBlitz announcement;
    public final ImageView iconView;
    public final AppFirebaseMessagingService.NewBlitzPreviewCallback callback;

    public PreviewImageLoader(AppFirebaseMessagingService.AnnounceNewBlitz announcement, ImageView iconView, AppFirebaseMessagingService.NewBlitzPreviewCallback callback) {
        this.announcement = announcement;
        this.iconView = iconView;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // The preview URL of the announcement goes to the loader unchanged.
        q_2.d()
                .e(announcement.getPreviewUrl())
                .a(iconView, callback);
    }
}
