/*
 * Runnable that loads the first image of a pack, found by pack id, into an ImageView with Picasso.
 * It builds the URL from the catalog content directory, routes it through NetworkManager, and
 * reports to the callback.
 */
package com.minotec.net.puzzleplus.fcm;

import puzzle.support.GalleryCatalog;

import android.widget.ImageView;

import com.minotec.net.puzzleplus.managers.networking.NetworkManager;
import com.squareup.picasso.Picasso;

public final class PackImageLoader implements Runnable {
    public final String packId;
    public final ImageView iconView;
    public final AppFirebaseMessagingService.PackImageCallback callback;

    public PackImageLoader(String packId, ImageView iconView, AppFirebaseMessagingService.PackImageCallback callback) {
        this.packId = packId;
        this.iconView = iconView;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // For example, content dir "X" and packId "p1" give "X/p1/0000/image.jpg".
        String url = GalleryCatalog.getContentDir() + '/' + packId + "/0000/image.jpg";
        // Concatenating the char with a String yields text such as "~fcm:X/p1/0000/image.jpg".
        System.out.println('~' + "fcm:" + url);
        Picasso.get()
                .load(NetworkManager.routeUrl(url))
                .into(iconView, callback);
    }
}
