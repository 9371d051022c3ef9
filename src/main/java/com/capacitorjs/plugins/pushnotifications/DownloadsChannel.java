/*
 * Builds the notification channel for MediaScanPlugin's download notices from its CHANNEL_ID and
 * CHANNEL_NAME at default importance, and describe adds the user-visible text; neither method
 * registers the channel with NotificationManager.
 */
package com.capacitorjs.plugins.pushnotifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import com.galvano.app.MediaScanPlugin;

/**
 * The channel that MediaScanPlugin posts its download notifications on.
 */
public class DownloadsChannel {

    public static NotificationChannel create() {
        return new NotificationChannel(MediaScanPlugin.CHANNEL_ID, MediaScanPlugin.CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static void describe(NotificationChannel channel) {
        channel.setDescription("Files saved to Downloads");
    }
}
