/*
 * Tests MainActivity under Robolectric, with ProbePlugin added through extraPluginClasses beside
 * MediaScanPlugin so results, saved calls and lifecycle hooks can be watched. start builds a fresh
 * activity through to visible, post drives a page call through the plugin HandlerThread, and reply
 * idles the main looper and parses the last script the WebView evaluated. Tests share static
 * state: events, which ProbePlugin fills and start clears; MediaScanPlugin's notifId, reset to
 * 1000; and Build.VERSION.SDK_INT, which one test lowers and restoreSdk puts back to 35. Most
 * tests first call answer to settle the notification request made at start-up.
 */
package com.galvano.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Window;
import android.view.WindowInsetsController;
import android.webkit.WebView;

import annotations.CapacitorPlugin;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Static because the bridge creates ProbePlugin by reflection, so the test holds no instance
     * to ask.
     */
    static final List<String> events = new ArrayList<>();

    /** A plugin put in extraPluginClasses: it records what reaches it and launches an activity for a result. */
    @CapacitorPlugin(name = "Probe")
    public static class ProbePlugin extends Plugin {
        @PluginMethod
        public void pick(PluginCall call) {
            // The request code is ProbePlugin's own: registered second after MediaScan, it gets
            // 9000 + 1 = 9001 from the bridge.
            startActivityForResult(call, new Intent(Intent.ACTION_PICK));
        }

        @Override public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
            // Resolves whatever call is saved, including one rebuilt after recreation, and ignores
            // the code, result and data.
            getSavedCall().resolve(new JSObject().put("picked", true));
        }
        @Override public void restoreState(Bundle state) { events.add("restore"); }
        @Override public void handleOnStart() { events.add("start"); }
        @Override public void handleOnStop() { events.add("stop"); }
        @Override public void handleOnPause() { events.add("pause"); }
        @Override public void handleOnResume() { events.add("resume"); }
        @Override public void handleOnRestart() { events.add("restart"); }
        @Override public void handleOnDestroy() { events.add("destroy"); }
        @Override public void handleOnNewIntent(Intent intent) { events.add("newIntent"); }
        @Override public void handleOnConfigurationChanged(Configuration configuration) { events.add("configuration"); }
    }

    /** Makes the main layout's WebView fail to inflate. */
    @Implements(WebView.class)
    public static class BrokenWebView extends ShadowWebView {
        @Implementation
        protected void __constructor__(Context context, AttributeSet attrs) {
            // Layout inflation uses the (Context, AttributeSet) constructor, so the layout's
            // WebView cannot be built.
            throw new IllegalStateException("no WebView here");
        }
    }

    final Application app = RuntimeEnvironment.getApplication();
    ActivityController<MainActivity> controller;

    @Before
    public void start() {
        events.clear();
        // notifId is static and keeps its value between tests; resetting it makes the first
        // notification id 1000 and the next 1001.
        ReflectionHelpers.setStaticField(MediaScanPlugin.class, "notifId", 1000);
        start(null);
    }

    void start(Bundle state) {
        controller = Robolectric.buildActivity(MainActivity.class);
        // Added before any lifecycle call, so it is in place when the activity builds its bridge.
        controller.get().extraPluginClasses.add(ProbePlugin.class);
        // The same bundle goes to create and postCreate, so a recreation test can hand a saved
        // state to both.
        controller.create(state).start().postCreate(state).resume().visible();
    }

    @After
    public void restoreSdk() {
        // SDK_INT is a static field and would otherwise stay at 28 for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
    }

    /** Posts a call as the page does and returns the last reply that reached the page. */
    JSONObject post(String pluginId, String method, String options) throws Exception {
        // callbackId is always 7, and options are spliced in raw, so they must already be JSON
        // text.
        controller.get().bridge.msgHandler.postMessage("{\"callbackId\":\"7\",\"pluginId\":\"" + pluginId
            + "\",\"methodName\":\"" + method + "\",\"options\":" + options + "}");
        // Runs the plugin method; its reply is only posted to the main looper, which reply drains.
        shadowOf(controller.get().bridge.handlerThread.getLooper()).idle();
        return reply();
    }

    JSONObject reply() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(controller.get().bridge.webView).getLastEvaluatedJavascript();
        // 28 is the length of window.Capacitor.fromNative( and the last character is the closing
        // parenthesis; any other last script, such as a document event, gives null, while an
        // earlier reply is returned again if nothing newer was evaluated.
        return js == null || !js.startsWith("window.Capacitor.fromNative(") ? null
            : new JSONObject(js.substring(28, js.length() - 1));
    }

    String save(String filename, String base64) {
        // Filename and data are not escaped, so they must not contain quotes.
        return "{\"filename\":\"" + filename + "\",\"data\":\"" + base64 + "\",\"mimeType\":\"text/plain\"}";
    }

    int answer(boolean allow) {
        return AppLauncher.answer(controller.get(), allow);
    }

    NotificationManager notifications() {
        return app.getSystemService(NotificationManager.class);
    }

    @Test
    public void startBuildsTheBridgeAsksOnceAndDrawsEdgeToEdge() {
        MainActivity activity = controller.get();
        // Order follows registration, since the bridge keeps plugins in a LinkedHashMap; it also
        // fixes their request codes at 9000 and 9001.
        assertEquals(Arrays.asList("MediaScan", "Probe"), new ArrayList<>(activity.bridge.plugins.keySet()));
        // KeepRunning true is why a pause leaves the WebView running, as
        // lifecycleReachesThePluginsAndThePageKeepsRunning checks.
        assertTrue(activity.bridge.preferences.getBoolean("KeepRunning", false));
        assertArrayEquals(new String[] {"android.permission.POST_NOTIFICATIONS"},
            shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        Window window = activity.getWindow();
        assertFalse(window.decorFitsSystemWindows() || window.isNavigationBarContrastEnforced());
        WindowInsetsController insets = window.getInsetsController();
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, insets.getSystemBarsBehavior());
        // 3 masks WindowInsets.Type.statusBars() (1) and navigationBars() (2), so neither bar may
        // be requested visible.
        assertEquals(0, insets.getRequestedVisibleTypes() & 3);
    }

    @Test
    @Config(shadows = BrokenWebView.class)
    public void startShowsTheFallbackLayoutWithoutBridgeWhenTheMainOneFails() {
        assertNull(controller.get().bridge);
        assertNull(controller.get().findViewById(R.id.webview));
        // With no bridge, no ProbePlugin hook runs either.
        assertTrue(events.isEmpty());
    }

    @Test
    public void saveToDownloadsWritesTheFileNotifiesAndAnswersTheUri() throws Exception {
        // Allows the start-up request first, so the save below is not held behind a permission
        // dialog.
        answer(true);
        Uri uri = Uri.parse(post("MediaScan", "saveToDownloads", save("hello.txt", "aGVsbG8="))
            .getJSONObject("data").getString("uri"));
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertEquals("hello", new String(in.readAllBytes()));
        }
        // 1000 is the first id after the reset in start().
        Notification notification = shadowOf(notifications()).getNotification(1000);
        assertEquals("Download complete", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("hello.txt", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MediaScanPlugin.CHANNEL_ID, notification.getChannelId());
        assertNotNull(notifications().getNotificationChannel(MediaScanPlugin.CHANNEL_ID));
        // Tapping the notification opens a chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(notification.contentIntent).getSavedIntent().getAction());
    }

    @Test
    public void saveToDownloadsRejectsMissingOrBadInput() throws Exception {
        answer(true);
        // An empty filename is rejected with this exact message even though data is present.
        assertEquals("filename and data are required", post("MediaScan", "saveToDownloads", save("", "YQ=="))
            .getJSONObject("error").getString("message"));
        // Empty data is rejected too; only the success flag is checked.
        assertFalse(post("MediaScan", "saveToDownloads", save("a.txt", "")).getBoolean("success"));
        // A one-character payload fails later, with a message that starts with Save failed.
        assertTrue(post("MediaScan", "saveToDownloads", save("a.txt", "x")).getJSONObject("error")
            .getString("message").startsWith("Save failed"));
    }

    @Test
    public void saveToDownloadsAsksFirstThenSavesOnceWhateverTheAnswer() throws Exception {
        // Denies the start-up request, so the save below has to ask for permission itself.
        answer(false);
        // No reply yet: the save waits on its own permission request.
        assertNull(post("MediaScan", "saveToDownloads", save("a.txt", "YQ==")));
        int code = answer(false);
        // The save goes ahead even though permission was denied.
        assertTrue(reply().getBoolean("success"));
        // Delivering the same result again must not save or notify a second time.
        controller.get().onRequestPermissionsResult(code, new String[0], new int[0]);
        assertEquals(1, shadowOf(notifications()).size());
        post("MediaScan", "saveToDownloads", save("b.txt", "Yg=="));
        // This time the answer is allow, and the second notification takes id 1001.
        answer(true);
        assertNotNull(shadowOf(notifications()).getNotification(1001));
    }

    @Test
    public void saveToDownloadsBeforeApi29WritesInsideDownloadsOnly() throws Exception {
        answer(true);
        // Takes the pre-API 29 path, which answers a file path instead of a content URI.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        // A name that climbs out of the Downloads folder is refused.
        assertEquals("Invalid filename", post("MediaScan", "saveToDownloads", save("../x.txt", "eA=="))
            .getJSONObject("error").getString("message"));
        String path = Uri.parse(post("MediaScan", "saveToDownloads", save("x.txt", "eA=="))
            .getJSONObject("data").getString("uri")).getPath();
        assertEquals("x", Files.readString(Paths.get(path)));
        // The saved file is also registered with DownloadManager as a completed download.
        assertEquals(1, shadowOf(app.getSystemService(DownloadManager.class)).getCompletedDownloadsCount());
    }

    @Test
    public void requestPermissionAnswersWithTheOutcome() throws Exception {
        answer(false);
        // No reply until the permission request made by this call is answered.
        assertNull(post("MediaScan", "requestPermission", "{}"));
        answer(false);
        // A denial is answered as granted false, not as an error.
        assertFalse(reply().getJSONObject("data").getBoolean("granted"));
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        // Once the shadow application holds the permission, the call replies at once without a
        // dialog.
        assertTrue(post("MediaScan", "requestPermission", "{}").getJSONObject("data").getBoolean("granted"));
    }

    @Test
    public void lifecycleReachesThePluginsAndThePageKeepsRunning() {
        controller.configurationChange(new Configuration());
        controller.newIntent(new Intent());
        controller.pause();
        ShadowWebView page = shadowOf(controller.get().bridge.webView);
        // The pause is passed to the page as a document event,
        assertTrue(page.getLastEvaluatedJavascript().contains("'pause'"));
        // but the WebView itself is not paused, because KeepRunning is true.
        assertFalse(page.wasOnPauseCalled());
        controller.stop().restart().resume().pause().stop().destroy();
        // Pins the exact order, including the newIntent recorded during creation and restart
        // coming before start.
        assertEquals(Arrays.asList("newIntent", "start", "resume", "configuration", "newIntent", "pause", "stop",
            "restart", "start", "resume", "pause", "stop", "destroy"), events);
    }

    @Test
    public void stopsNeverDriveStartCountBelowZero() {
        controller.pause().stop();
        // A second onStop with no matching start.
        controller.get().onStop();
        assertEquals(0, controller.get().startCount);
    }

    @Test
    public void resultsGoToTheOwningPluginElseTheSuperclass() throws Exception {
        post("Probe", "pick", "{}");
        int code = shadowOf(controller.get()).getNextStartedActivityForResult().requestCode;
        // 9002 is owned by no plugin, so the result falls to the superclass and nothing reaches
        // the page.
        controller.get().onActivityResult(code + 1, Activity.RESULT_OK, null);
        assertNull(reply());
        // 9001, ProbePlugin's code, reaches its handleOnActivityResult, which resolves the saved
        // pick call.
        controller.get().onActivityResult(code, Activity.RESULT_OK, null);
        assertTrue(reply().getJSONObject("data").getBoolean("picked"));
        // The start-up request, under CompatActivity's code 100, reaches the ResultCallback, which
        // logs the answer.
        answer(true);
        assertTrue(ShadowLog.getLogsForTag("Capacitor").stream()
            .anyMatch(log -> log.msg.equals("Notification permission granted: true")));
    }

    @Test
    public void theCallThatLaunchedAnActivitySurvivesRecreation() throws Exception {
        post("Probe", "pick", "{\"kind\":\"photo\"}");
        int code = shadowOf(controller.get()).getNextStartedActivityForResult().requestCode;
        Bundle state = new Bundle();
        // Saves state and destroys the activity as the system would before recreating it.
        controller.saveInstanceState(state).pause().stop().destroy();
        start(state);
        // The rebuilt bridge holds the saved call with the options the page sent.
        assertEquals("photo", controller.get().bridge.pluginCallForLastActivity.getString("kind", null));
        // restore shows that ProbePlugin.restoreState ran on the new instance.
        assertTrue(events.contains("restore"));
        // The old request code still reaches ProbePlugin, since the registration order, and so its
        // code 9001, is unchanged.
        controller.get().onActivityResult(code, Activity.RESULT_OK, null);
        JSONObject reply = reply();
        // The restored call answers under callbackId -1, not the page's original 7.
        assertEquals("-1", reply.getString("callbackId"));
        assertTrue(reply.getJSONObject("data").getBoolean("picked"));
        // Delivering the result clears the bridge's record of the waiting call.
        assertNull(controller.get().bridge.pluginCallForLastActivity);
    }

    @Test
    public void systemBarsStyleReturnsOnResumeAndFocus() {
        WindowInsetsController insets = controller.get().getWindow().getInsetsController();
        insets.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_DEFAULT);
        // Resuming puts swipe-to-show bars back after something else changed the behaviour.
        controller.get().onResume();
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, insets.getSystemBarsBehavior());
        insets.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_DEFAULT);
        // Regaining window focus does the same.
        controller.get().onWindowFocusChanged(true);
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, insets.getSystemBarsBehavior());
    }
}
