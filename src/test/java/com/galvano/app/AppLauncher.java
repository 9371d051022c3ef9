/*
 * Runs the real MainActivity under Robolectric as a scripted page session and prints what the page
 * and the user would see. For each script line, run posts the message through the bridge's message
 * handler. It then idles the plugin HandlerThread so the plugin method runs, and answers any
 * permission dialog that method opened. Last, it idles the main looper so the queued reply is
 * evaluated in the WebView. At the end it prints every posted notification and every Android log
 * line, and MainActivityTest reuses answer to play the user's choice.
 */
package com.galvano.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as Android does and plays the web page: each line of -Dcalls=FILE is posted to the
 * bridge as the page would post it. Every permission request is answered "allow".
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Answers the notification-permission request made during setup before any script line
        // runs.
        answer(activity, true);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.isBlank()) {
                continue;
            }
            System.out.println("page -> " + line);
            activity.bridge.msgHandler.postMessage(line);
            shadowOf(activity.bridge.handlerThread.getLooper()).idle();
            answer(activity, true);
            // Only now does the reply, which the plugin thread posted to the main looper, reach
            // evaluateJavascript.
            shadowOf(Looper.getMainLooper()).idle();
            // Shows the last script the WebView evaluated, which repeats an earlier one when this
            // line produced no new reply.
            System.out.println("page <- " + shadowOf(activity.bridge.webView).getLastEvaluatedJavascript());
        }
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        shadowOf(manager).getAllNotifications().forEach(n -> System.out.println("notification: "
            + n.extras.getCharSequence("android.title") + " - " + n.extras.getCharSequence("android.text")));
        ShadowLog.getLogs().forEach(log -> System.out.println("log " + log.tag + ": " + log.msg));
    }

    /** Answers the permission request that the app launched, as a user taps it; returns its request code, or -1. */
    static int answer(Activity activity, boolean allow) {
        ShadowActivity shadow = shadowOf(activity);
        IntentForResult request = shadow.getNextStartedActivityForResult();
        if (request == null) {
            return -1;
        }
        // The request intent must carry this extra; without it names is null and the next line
        // throws.
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // On the allow path these stay zero, which is PERMISSION_GRANTED, and the grant in the
        // shadow application makes later permission checks agree.
        int[] results = new int[names.length];
        if (allow) {
            shadowOf(activity.getApplication()).grantPermissions(names);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent()
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        return request.requestCode;
    }
}
