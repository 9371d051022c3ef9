/*
 * Hosts a Capacitor bridge in a single activity. onCreate registers MediaScanPlugin and builds the
 * bridge, which holds the Cordova shim, the plugin handles and the WebView. Each later lifecycle
 * callback forwards to every plugin handle and, where one exists, to the Cordova web view. Every
 * forwarding method returns early while bridge is null, so nothing reaches plugins if setup fell
 * back to the plain layout. Activity and permission results are routed by request code to the
 * owning Capacitor plugin, then to Cordova, then to the superclass. A pending plugin call is
 * written into the saved-state bundle and rebuilt on recreation, while applySystemBarsStyle keeps
 * the window edge-to-edge with both system bars hidden.
 */
package com.galvano.app;

import androidx.core.content.ContextCompat;

import callbacks.ResultCallback;

import builders.BridgeBuilder;

import insets.InsetsControllerImpl20;
import insets.InsetsControllerImpl26;
import insets.InsetsControllerImpl30;
import insets.InsetsControllerImpl35;

import cordova.ConfigXmlParser;
import cordova.CordovaPluginManager;
import cordova.CordovaPreferences;
import cordova.CordovaWebView;

import logging.Logger;

import windowinsets.InsetsControllerBase;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import androidx.fragment.app.RequestPermissionContract;

import results.ResultLauncher;

import com.getcapacitor.Bridge;
import com.getcapacitor.CapacitorWebView;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginHandle;
import com.getcapacitor.PluginLoadException;
import com.getcapacitor.cordova.MockCordovaInterfaceImpl;
import com.getcapacitor.cordova.MockCordovaWebViewImpl;

import support.PluginLoader;

import appcompat.CompatActivity;

import api.Api29Helper;

import androidx.core.view.SoftwareKeyboardControllerCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;

public class MainActivity extends CompatActivity {

    public static final int INITIAL_VALUE = 0;

    /**
     * Incremented on each onStart and decremented on onStop while a bridge exists, never going
     * below zero.
     */
    public int startCount = 0;
    /**
     * Plugin classes appended to the builder after the asset-declared ones during initBridge, so
     * entries only take effect if added before onCreate runs.
     */
    public final ArrayList extraPluginClasses = new ArrayList();
    /**
     * Collects plugin classes and the saved-state bundle before the bridge exists; its plugins
     * list is what the Bridge constructor receives.
     */
    public final BridgeBuilder bridgeBuilder = new BridgeBuilder(this);
    /**
     * Null until initBridge finishes, and it stays null if the main layout fails to inflate.
     */
    public Bridge bridge;
    /**
     * Registered at the start of onCreate and used there to ask for the notification permission.
     */
    public ResultLauncher permissionLauncher;

    /**
     * Routes a result to the plugin that owns the request code, falling back to Cordova and then
     * to the superclass.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Bridge bridge = this.bridge;
        if (bridge == null) {
            return;
        }
        PluginHandle handle = bridge.getPluginWithRequestCode(requestCode);
        boolean handled = false;
        // A handle without a plugin instance counts as no match and the result goes to Cordova.
        if (handle == null || handle.instance == null) {
            Logger.debug("Unable to find a Capacitor plugin to handle requestCode, trying Cordova plugins " + requestCode);
            handled = bridge.cordovaInterface.onActivityResult(requestCode, resultCode, intent);
        } else {
            Plugin plugin = handle.instance;
            // If the plugin holds no saved call, the bridge's last-activity call (possibly rebuilt
            // from saved state in initBridge) is attached so the plugin can still answer its
            // JavaScript caller; it is cleared afterwards so it is not reused.
            if (plugin.getSavedCall() == null) {
                PluginCall lastCall = bridge.pluginCallForLastActivity;
                if (lastCall != null) {
                    handle.instance.saveCall(lastCall);
                }
            }
            handle.instance.handleOnActivityResult(requestCode, resultCode, intent);
            bridge.pluginCallForLastActivity = null;
            handled = true;
        }
        // The superclass only sees results that neither Capacitor nor Cordova claimed.
        if (handled) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        Bridge bridge = this.bridge;
        if (bridge == null) {
            return;
        }
        Iterator it = bridge.plugins.values().iterator();
        while (it.hasNext()) {
            ((PluginHandle) it.next()).instance.handleOnConfigurationChanged(configuration);
        }
    }

    /**
     * Order matters: MediaScanPlugin is appended to the builder list before initBridge reads it,
     * so it is registered ahead of the asset-declared plugins. initBridge also performs
     * super.onCreate, and the bar style is applied last, once the layout is set.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        this.permissionLauncher = registerForActivityResult(new RequestPermissionContract(), new ResultCallback());
        ArrayList plugins = this.bridgeBuilder.plugins;
        plugins.add(MediaScanPlugin.class);
        initBridge(bundle);
        // Ask for the notification permission on Android 13+.
        if (Build.VERSION.SDK_INT >= 33
                && ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
            permissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
        }
        applySystemBarsStyle();
    }

    /**
     * Plugins get handleOnDestroy first; then the bridge's handler thread is quit and the Cordova
     * view destroyed.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        Bridge bridge = this.bridge;
        if (bridge == null) {
            return;
        }
        Iterator it = bridge.plugins.values().iterator();
        while (it.hasNext()) {
            ((PluginHandle) it.next()).instance.handleOnDestroy();
        }
        bridge.handlerThread.quitSafely();
        CordovaWebView cordovaWebView = bridge.cordovaWebView;
        if (cordovaWebView != null) {
            cordovaWebView.handleDestroy();
        }
        Logger.debug("App destroyed");
    }

    /**
     * Tears down the bridge WebView, removing its child views before destroying it.
     */
    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.bridge == null) {
            return;
        }
        WebView webView = this.bridge.webView;
        webView.removeAllViews();
        webView.destroy();
    }

    /**
     * Also called by initBridge with the launch intent, so plugins receive the starting intent
     * through the same path as later ones.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bridge bridge = this.bridge;
        if (bridge == null) {
            return;
        }
        Iterator it = bridge.plugins.values().iterator();
        while (it.hasNext()) {
            ((PluginHandle) it.next()).instance.handleOnNewIntent(intent);
        }
        CordovaWebView cordovaWebView = bridge.cordovaWebView;
        if (cordovaWebView != null) {
            cordovaWebView.onNewIntent(intent);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        Bridge bridge = this.bridge;
        if (bridge == null) {
            return;
        }
        Iterator it = bridge.plugins.values().iterator();
        while (it.hasNext()) {
            ((PluginHandle) it.next()).instance.handleOnPause();
        }
        CordovaWebView cordovaWebView = bridge.cordovaWebView;
        if (cordovaWebView != null) {
            // True when KeepRunning is unset or true, or when a Cordova plugin still awaits an
            // activity result; for example, KeepRunning false with a pending callback still yields
            // true.
            boolean keepRunning = bridge.preferences.getBoolean("KeepRunning", true)
                    || bridge.cordovaInterface.getActivityResultCallback() != null;
            cordovaWebView.handlePause(keepRunning);
        }
        Logger.debug("App paused");
    }

    /**
     * Unlike onActivityResult, a found handle is used without checking its instance.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean handled = false;
        Bridge bridge = this.bridge;
        if (bridge == null) {
            return;
        }
        PluginHandle handle = bridge.getPluginWithRequestCode(requestCode);
        if (handle == null) {
            Logger.debug("Unable to find a Capacitor plugin to handle permission requestCode, trying Cordova plugins " + requestCode);
            try {
                // A JSONException from Cordova is only logged and leaves handled false, so the
                // superclass then gets the result.
                handled = bridge.cordovaInterface.handlePermissionResult(requestCode, permissions, grantResults);
            } catch (JSONException e) {
                Logger.debug("Error on Cordova plugin permissions request " + e.getMessage());
            }
        } else {
            handle.instance.handleRequestPermissionsResult(requestCode, permissions, grantResults);
            handled = true;
        }
        if (handled) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public final void onRestart() {
        super.onRestart();
        Bridge bridge = this.bridge;
        if (bridge == null) {
            return;
        }
        Iterator it = bridge.plugins.values().iterator();
        while (it.hasNext()) {
            ((PluginHandle) it.next()).instance.handleOnRestart();
        }
        Logger.debug("App restarted");
    }

    /**
     * resumeBridge performs super.onResume, so it stays the first call; the bar style is reapplied
     * afterwards.
     */
    @Override
    public final void onResume() {
        resumeBridge();
        applySystemBarsStyle();
    }

    /**
     * Persists only a pending last-activity call whose plugin is still registered and returns a
     * non-null state bundle.
     */
    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        Bridge bridge = this.bridge;
        if (bridge == null) {
            return;
        }
        Logger.debug("Saving instance state!");
        PluginCall lastCall = bridge.pluginCallForLastActivity;
        if (lastCall == null) {
            return;
        }
        String pluginId = lastCall.pluginId;
        PluginHandle handle = bridge.plugins.get(pluginId);
        if (handle == null) {
            return;
        }
        Plugin plugin = handle.instance;
        Bundle pluginState = plugin.saveInstanceState();
        String methodName = lastCall.methodName;
        if (pluginState == null) {
            Logger.warn("Couldn't save last " + pluginId + "'s Plugin " + methodName + " call");
            return;
        }
        // These four keys are the ones initBridge reads back; the call options travel as a JSON
        // string.
        bundle.putString("capacitorLastActivityPluginId", pluginId);
        bundle.putString("capacitorLastActivityPluginMethod", methodName);
        bundle.putString("capacitorLastPluginCallOptions", lastCall.data.toString());
        bundle.putBundle("capacitorLastPluginCallBundle", pluginState);
    }

    @Override
    public final void onStart() {
        super.onStart();
        this.startCount++;
        Bridge bridge = this.bridge;
        if (bridge == null) {
            return;
        }
        Iterator it = bridge.plugins.values().iterator();
        while (it.hasNext()) {
            ((PluginHandle) it.next()).instance.handleOnStart();
        }
        CordovaWebView cordovaWebView = bridge.cordovaWebView;
        if (cordovaWebView != null) {
            cordovaWebView.handleStart();
        }
        Logger.debug("App started");
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (this.bridge == null) {
            return;
        }
        // Clamped at zero: with startCount 0, max(0, -1) leaves it at 0.
        int remaining = Math.max(0, this.startCount - 1);
        this.startCount = remaining;
        Bridge bridge = this.bridge;
        Iterator it = bridge.plugins.values().iterator();
        while (it.hasNext()) {
            ((PluginHandle) it.next()).instance.handleOnStop();
        }
        CordovaWebView cordovaWebView = bridge.cordovaWebView;
        if (cordovaWebView != null) {
            cordovaWebView.handleStop();
        }
        Logger.debug("App stopped");
    }

    /**
     * Reapplies the bar style each time the window regains focus; losing focus changes nothing.
     */
    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            applySystemBarsStyle();
        }
    }

    /**
     * Builds the bridge in a fixed order: super.onCreate and themes, then the layout, then the
     * plugin classes, then the Cordova config and shim objects, then the Bridge itself, and last
     * the restoration of a pending plugin call from the bundle.
     */
    public final void initBridge(Bundle bundle) {
        super.onCreate(bundle);
        BridgeBuilder builder = this.bridgeBuilder;
        // Kept on the builder so the Cordova shim and the call restoration below read the same
        // bundle; it is null on a fresh start.
        builder.instanceState = bundle;
        // Themes are set before setContentView so the layout inflates with them.
        getApplication().setTheme(R.style.AppTheme_NoActionBar);
        setTheme(R.style.AppTheme_NoActionBar);
        try {
            setContentView(R.layout.bridge_layout_main);
        } catch (Exception e) {
            // Fall back to the plain layout when the main one cannot be inflated.
            setContentView(R.layout.capacitor_bridge_layout_main);
            // Returning here leaves bridge null, so every lifecycle forwarder becomes a no-op.
            return;
        }
        PluginLoader pluginLoader = new PluginLoader(getAssets());
        try {
            ArrayList pluginClasses = pluginLoader.loadPluginClasses();
            ArrayList plugins = builder.plugins;
            Iterator it = pluginClasses.iterator();
            while (it.hasNext()) {
                plugins.add(it.next());
            }
        } catch (PluginLoadException ex) {
            // A loading failure is only logged; the bridge is still built with whatever classes
            // were already added.
            Logger.error("Error loading plugins.", ex);
        }
        Logger.debug("Starting BridgeActivity");
        Iterator it2 = this.extraPluginClasses.iterator();
        while (it2.hasNext()) {
            builder.plugins.add(it2.next());
        }
        ConfigXmlParser parser = new ConfigXmlParser();
        MainActivity mainActivity = (MainActivity) builder.activity;
        parser.parse(mainActivity.getApplicationContext());
        CordovaPreferences preferences = parser.prefs;
        ArrayList pluginEntries = parser.pluginEntries;
        MockCordovaInterfaceImpl mockCordovaInterfaceImpl = new MockCordovaInterfaceImpl(mainActivity);
        // Cordova interface state is restored before the web view is initialized with that
        // interface.
        if (builder.instanceState != null) {
            mockCordovaInterfaceImpl.restoreInstanceState(builder.instanceState);
        }
        WebView webView = mainActivity.findViewById(R.id.webview);
        Context applicationContext = mainActivity.getApplicationContext();
        MockCordovaWebViewImpl mockCordovaWebViewImpl = new MockCordovaWebViewImpl(applicationContext);
        mockCordovaWebViewImpl.init(mockCordovaInterfaceImpl, pluginEntries, preferences, webView);
        CordovaPluginManager pluginManager = mockCordovaWebViewImpl.getPluginManager();
        // Needs the plugin manager that init creates, so it must follow the init call.
        mockCordovaInterfaceImpl.onCordovaInit(pluginManager);
        Bridge newBridge = new Bridge(
            builder.activity,
            webView,
            builder.plugins,
            builder.pluginInstances,
            mockCordovaInterfaceImpl,
            pluginManager,
            preferences
        );
        if (webView instanceof CapacitorWebView) {
            ((CapacitorWebView) webView).setBridge(newBridge);
        }
        newBridge.cordovaWebView = mockCordovaWebViewImpl;
        newBridge.webViewListeners = builder.webViewListeners;
        if (builder.instanceState != null) {
            String lastPluginId = builder.instanceState.getString("capacitorLastActivityPluginId");
            String lastPluginMethod = builder.instanceState.getString("capacitorLastActivityPluginMethod");
            String lastOptions = builder.instanceState.getString("capacitorLastPluginCallOptions");
            if (lastPluginId != null) {
                if (lastOptions != null) {
                    try {
                        JSObject options = new JSObject(lastOptions);
                        // The call is rebuilt with callback id "-1" from the JSON saved in
                        // onSaveInstanceState; a parse failure leaves pluginCallForLastActivity
                        // unset.
                        newBridge.pluginCallForLastActivity = new PluginCall(newBridge.msgHandler, lastPluginId, "-1", lastPluginMethod, options);
                    } catch (JSONException ex) {
                        Logger.error("Unable to restore plugin call, unable to parse persisted JSON object", ex);
                    }
                }
                // Plugin state is restored separately from the call and needs both the saved
                // bundle and a plugin still registered under the same id.
                Bundle lastCallBundle = builder.instanceState.getBundle("capacitorLastPluginCallBundle");
                PluginHandle handle = newBridge.plugins.get(lastPluginId);
                if (lastCallBundle == null || handle == null) {
                    Logger.warn("Unable to restore last plugin call");
                } else {
                    handle.instance.restoreState(lastCallBundle);
                }
            }
        }
        // Assigned before onNewIntent, because that method returns early while bridge is null.
        this.bridge = newBridge;
        onNewIntent(getIntent());
    }

    /**
     * Unlike onPause, only the KeepRunning preference (default true) is passed to the Cordova
     * view.
     */
    public final void resumeBridge() {
        super.onResume();
        if (this.bridge == null) {
            return;
        }
        Bridge bridge = this.bridge;
        Iterator it = bridge.plugins.values().iterator();
        while (it.hasNext()) {
            ((PluginHandle) it.next()).instance.handleOnResume();
        }
        CordovaWebView cordovaWebView = bridge.cordovaWebView;
        if (cordovaWebView != null) {
            cordovaWebView.handleResume(bridge.preferences.getBoolean("KeepRunning", true));
        }
        Logger.debug("App resumed");
    }

    /**
     * Draws content behind transparent, hidden status and navigation bars.
     */
    public final void applySystemBarsStyle() {
        Window window = getWindow();
        View decorView = window.getDecorView();

        // Lets content extend under the system bars, so the transparent bar colors show app
        // content.
        WindowCompat.setDecorFitsSystemWindows(window, false);

        int version = Build.VERSION.SDK_INT;
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        if (version >= 29) {
            Api29Helper.disableNavigationBarContrast(window);
        }

        // Immersive sticky full-screen flags.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        SoftwareKeyboardControllerCompat keyboardController = new SoftwareKeyboardControllerCompat(decorView);
        InsetsControllerBase controller;

        // Picks the insets controller by SDK level: 35 and up, 30 to 34, 26 to 29, or the API 20
        // variant otherwise. For example, SDK 33 uses InsetsControllerImpl30 and SDK 28 uses
        // InsetsControllerImpl26. Only the 30+ variants take the platform insets controller and
        // get the window assigned afterwards.
        if (version >= 35) {
            InsetsControllerImpl35 impl35 = new InsetsControllerImpl35(window.getInsetsController(), keyboardController);
            impl35.window = window;
            controller = impl35;
        } else if (version >= 30) {
            InsetsControllerImpl30 impl30 = new InsetsControllerImpl30(window.getInsetsController(), keyboardController);
            impl30.window = window;
            controller = impl30;
        } else if (version >= 26) {
            controller = new InsetsControllerImpl26(window, keyboardController);
        } else {
            controller = new InsetsControllerImpl20(window, keyboardController);
        }

        // The light-bar appearance is turned off before both bar types are hidden and the
        // transient-bar behavior is set.
        controller.setLightStatusBars(false);
        controller.setLightNavigationBars(false);
        controller.hide(WindowInsetsCompat.Type.statusBars());
        controller.hide(WindowInsetsCompat.Type.navigationBars());
        controller.setTransientBarsBehavior();
    }
}
