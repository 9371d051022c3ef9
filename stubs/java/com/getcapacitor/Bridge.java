// Stand-in for the web-to-native bridge: registers plugins and carries the page's calls to them.
package com.getcapacitor;

import android.app.Activity;
import android.os.HandlerThread;
import android.webkit.WebView;

import annotations.CapacitorPlugin;

import com.getcapacitor.cordova.MockCordovaInterfaceImpl;

import cordova.CordovaPluginManager;
import cordova.CordovaPreferences;
import cordova.CordovaWebView;

import logging.Logger;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Bridge {

    // Each plugin owns one request code, the same after the activity is recreated.
    static final int FIRST_REQUEST_CODE = 9000;

    final Activity activity;
    public final WebView webView;
    public final Map<String, PluginHandle> plugins = new LinkedHashMap<>();
    public final MockCordovaInterfaceImpl cordovaInterface;
    public final CordovaPreferences preferences;
    public final HandlerThread handlerThread = new HandlerThread("CapacitorPlugins");
    public final MessageHandler msgHandler = new MessageHandler(this);
    public CordovaWebView cordovaWebView;
    public PluginCall pluginCallForLastActivity;
    public List webViewListeners;

    /**
     * No page is loaded here; Capacitor's Bridge loads the app's start page into the WebView while
     * it is built.
     */
    public Bridge(Activity activity, WebView webView, List pluginClasses, List pluginInstances,
            MockCordovaInterfaceImpl cordovaInterface, CordovaPluginManager pluginManager, CordovaPreferences preferences) {
        this.activity = activity;
        this.webView = webView;
        this.cordovaInterface = cordovaInterface;
        this.preferences = preferences;
        handlerThread.start();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(msgHandler, "androidBridge");
        for (Object pluginClass : pluginClasses) {
            try {
                register((Plugin) ((Class) pluginClass).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                Logger.error("Unable to load plugin " + pluginClass, e);
            }
        }
        for (Object plugin : pluginInstances) {
            register((Plugin) plugin);
        }
    }

    private void register(Plugin plugin) {
        plugin.bridge = this;
        plugin.requestCode = FIRST_REQUEST_CODE + plugins.size();
        plugins.put(plugin.getClass().getAnnotation(CapacitorPlugin.class).name(), new PluginHandle(plugin));
    }

    public PluginHandle getPluginWithRequestCode(int requestCode) {
        for (PluginHandle handle : plugins.values()) {
            if (handle.instance.requestCode == requestCode) {
                return handle;
            }
        }
        return null;
    }
}
