// Stand-in for the bridge's Cordova web view: tells the page of pause and resume; no Cordova plugin needs the rest.
package com.getcapacitor.cordova;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import cordova.CordovaPluginManager;
import cordova.CordovaPreferences;
import cordova.CordovaWebView;

import java.util.List;

public class MockCordovaWebViewImpl implements CordovaWebView {

    private WebView webView;
    private CordovaPluginManager pluginManager;

    public MockCordovaWebViewImpl(Context context) {}

    public void init(MockCordovaInterfaceImpl cordova, List entries, CordovaPreferences preferences, WebView webView) {
        this.webView = webView;
        this.pluginManager = new CordovaPluginManager(entries);
    }

    public CordovaPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public void handlePause(boolean keepRunning) {
        fireDocumentEvent("pause");
        if (!keepRunning) {
            webView.onPause();
        }
    }

    @Override
    public void handleResume(boolean keepRunning) {
        webView.onResume();
        fireDocumentEvent("resume");
    }

    private void fireDocumentEvent(String event) {
        webView.evaluateJavascript("document.dispatchEvent(new Event('" + event + "'))", null);
    }

    /**
     * This hook and those below are empty here; Capacitor's version passes them, and pause and
     * resume, to the Cordova plugin manager.
     */
    @Override
    public void handleStart() {}

    @Override
    public void handleStop() {}

    @Override
    public void handleDestroy() {}

    @Override
    public void onNewIntent(Intent intent) {}
}
