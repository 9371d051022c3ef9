/*
 * Saves base64 data sent from JavaScript as a file in the device's Downloads and returns its URI,
 * and also offers a notification-permission request. On Android 13 and up without that permission,
 * saveToDownloads parks the call in pendingDownloadCalls and asks for it; the permission callback
 * then performs every parked save. doSave writes through MediaStore on API 29+ and posts its own
 * notification, whose tap opens a chooser. Older versions write to the public Downloads directory
 * and register the file with DownloadManager. The static notifId counter supplies both the
 * PendingIntent request code and the notification id.
 */
package com.galvano.app;

import api.Api29Helper;

import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;

import com.capacitorjs.plugins.pushnotifications.DownloadsChannel;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import annotations.CapacitorPlugin;
import annotations.Permission;
import annotations.PermissionCallback;

import notifications.NotificationBuilder;

/**
 * The notifications alias maps to POST_NOTIFICATIONS and is the name both request paths use.
 */
@CapacitorPlugin(
    name = "MediaScan",
    permissions = {
        @Permission(alias = "notifications", strings = {"android.permission.POST_NOTIFICATIONS"})
    }
)
public class MediaScanPlugin extends Plugin {

    public static final String CHANNEL_ID = "galvano_downloads";
    public static final String CHANNEL_NAME = "Downloads";
    // Static, so ids keep rising across plugin instances in the process. For example, the first
    // save uses 1000 as both request code and notification id, and the next uses 1001.
    private static int notifId = 1000;
    // Holds the saves waiting on the notification permission. A second save before the answer
    // waits beside the first.
    private final List<PluginCall> pendingDownloadCalls = new ArrayList<>();

    // Resolves with granted true immediately below API 33 or when already granted; otherwise the
    // answer comes through onRequestPermissionResult.
    @PluginMethod
    public void requestPermission(PluginCall call) {
        boolean needsNotif = Build.VERSION.SDK_INT >= 33
            && ContextCompat.checkSelfPermission(getContext(), "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED;
        if (needsNotif) {
            requestPermissionForAlias("notifications", call, "onRequestPermissionResult");
        } else {
            JSObject result = new JSObject();
            result.put("granted", true);
            call.resolve(result);
        }
    }

    @PluginMethod
    public void saveToDownloads(PluginCall call) {
        boolean needsNotif = Build.VERSION.SDK_INT >= 33
            && ContextCompat.checkSelfPermission(getContext(), "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED;
        if (needsNotif) {
            this.pendingDownloadCalls.add(call);
            requestPermissionForAlias("notifications", call, "onSavePermissionResult");
        } else {
            doSave(call);
        }
    }

    // Reads the permission state after the dialog, so a denial resolves with granted false instead
    // of rejecting.
    @PermissionCallback
    private void onRequestPermissionResult(PluginCall call) {
        boolean granted = ContextCompat.checkSelfPermission(getContext(), "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED;
        JSObject result = new JSObject();
        result.put("granted", granted);
        call.resolve(result);
    }

    // Runs every parked save whatever the answer, then empties the list; the call passed in is
    // already one of the parked entries, added by saveToDownloads.
    @PermissionCallback
    private void onSavePermissionResult(PluginCall call) {
        for (PluginCall pending : this.pendingDownloadCalls) {
            doSave(pending);
        }
        this.pendingDownloadCalls.clear();
    }

    // Resolves with the saved uri; apart from the explicit rejections, any failure after
    // validation, including malformed base64 and I/O errors, ends in the "Save failed: "
    // rejection.
    private void doSave(PluginCall call) {
        String filename = call.getString("filename", "");
        String mimeType = call.getString("mimeType", "application/octet-stream");
        String base64 = call.getString("data", "");

        // Missing and empty values are treated the same, because both defaults are empty strings.
        if (filename.isEmpty() || base64.isEmpty()) {
            call.reject("filename and data are required", null, null);
            return;
        }

        try {
            // Malformed input throws and is rejected by the catch below.
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            Context context = getContext();
            Uri savedUri;

            if (Build.VERSION.SDK_INT >= 29) {
                ContentValues values = new ContentValues();
                values.put("_display_name", filename);
                values.put("mime_type", mimeType);
                // is_pending 1 keeps the new entry hidden until the bytes are written; it is reset
                // to 0 afterwards to publish the file.
                values.put("is_pending", Integer.valueOf(1));

                Uri collection = Api29Helper.downloadsContentUri();
                Uri uri = context.getContentResolver().insert(collection, values);
                if (uri == null) {
                    call.reject("Failed to create MediaStore entry", null, null);
                    return;
                }
                try (OutputStream os = context.getContentResolver().openOutputStream(uri)) {
                    if (os == null) throw new Exception("Could not open output stream");
                    os.write(bytes);
                } catch (Exception e) {
                    // The pending row would stay as a hidden partial file in Downloads.
                    context.getContentResolver().delete(uri, null, null);
                    // Rethrown so the outer catch rejects the call with the failure message.
                    throw e;
                }
                values.clear();
                values.put("is_pending", Integer.valueOf(0));
                context.getContentResolver().update(uri, values, null, null);
                savedUri = uri;

                Intent openIntent = new Intent(Intent.ACTION_VIEW);
                openIntent.setDataAndType(savedUri, mimeType);
                openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // notifId as request code gives each download its own PendingIntent, so
                // FLAG_UPDATE_CURRENT does not overwrite an earlier notification's chooser.
                PendingIntent contentIntent = PendingIntent.getActivity(
                    context, notifId,
                    Intent.createChooser(openIntent, "Open with"),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );
                postNotification(context, filename, contentIntent);

            } else {
                File downloadsDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS);
                if (!downloadsDir.exists()) downloadsDir.mkdirs();
                File file = new File(downloadsDir, filename);
                // Canonical paths resolve ".." segments, so a filename such as "../x" falls
                // outside the base and is rejected. The trailing separator keeps a sibling
                // directory whose name starts with the same text from matching.
                String basePath = downloadsDir.getCanonicalPath() + File.separator;
                if (!file.getCanonicalPath().startsWith(basePath)) {
                    call.reject("Invalid filename", null, null);
                    return;
                }
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    fos.write(bytes);
                }
                android.app.DownloadManager dm =
                    (android.app.DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                if (dm != null) {
                    // Registers the written file with the title and description both set to the
                    // filename, marked scannable, with the system's own completion notification
                    // shown.
                    dm.addCompletedDownload(
                        filename, filename, true, mimeType,
                        file.getAbsolutePath(), file.length(), true);
                }
                // A file URI on this path, against a content URI on the MediaStore path.
                savedUri = Uri.fromFile(file);
            }

            JSObject result = new JSObject();
            result.put("uri", savedUri.toString());
            call.resolve(result);

        } catch (Exception e) {
            call.reject("Save failed: " + e.getMessage(), null, null);
        }
    }

    // Returns without posting when no NotificationManager is available; by then the file is
    // already written.
    private void postNotification(Context context, String filename, PendingIntent contentIntent) {
        final NotificationManager manager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;

        // The channel is created on every post on API 26 and up.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = DownloadsChannel.create();
            DownloadsChannel.describe(channel);
            manager.createNotificationChannel(channel);
        }

        NotificationBuilder builder = new NotificationBuilder(context, CHANNEL_ID);
        builder.notification.icon = android.R.drawable.stat_sys_download_done;
        builder.contentTitle = NotificationBuilder.limitCharSequenceLength("Download complete");
        builder.contentText = NotificationBuilder.limitCharSequenceLength(filename);
        builder.setAutoCancel(true);
        builder.contentIntent = contentIntent;
        builder.priority = NotificationCompat.PRIORITY_DEFAULT;
        // Post-increment: the notification uses the same id as the PendingIntent request code,
        // then the counter advances.
        manager.notify(notifId++, builder.build());
    }
}
