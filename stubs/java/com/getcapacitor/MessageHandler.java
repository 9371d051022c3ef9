// Stand-in for the bridge's message handler: runs the page's plugin calls and answers the page.
package com.getcapacitor;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageHandler {

    private final Bridge bridge;

    MessageHandler(Bridge bridge) {
        this.bridge = bridge;
    }

    // A call as the page posts it: {callbackId, pluginId, methodName, options}.
    @JavascriptInterface
    public void postMessage(String json) {
        try {
            JSONObject message = new JSONObject(json);
            PluginCall call = new PluginCall(this, message.getString("pluginId"), message.getString("callbackId"),
                message.getString("methodName"), new JSObject(message.optString("options", "{}")));
            PluginHandle handle = bridge.plugins.get(call.pluginId);
            new Handler(bridge.handlerThread.getLooper()).post(() -> {
                try {
                    if (handle == null) {
                        throw new Exception("Plugin " + call.pluginId + " is not registered");
                    }
                    handle.invoke(call.methodName, call);
                } catch (Exception e) {
                    call.reject(e.getMessage(), null, e);
                }
            });
        } catch (JSONException e) {
            Logger.error("Unreadable message from the page", e);
        }
    }

    void sendResponse(String callbackId, boolean success, JSONObject body) {
        try {
            JSONObject reply = new JSONObject().put("callbackId", callbackId).put("success", success)
                .put(success ? "data" : "error", body);
            new Handler(Looper.getMainLooper()).post(() ->
                bridge.webView.evaluateJavascript("window.Capacitor.fromNative(" + reply + ")", null));
        } catch (JSONException e) {
            Logger.error("Unable to answer the page", e);
        }
    }
}
