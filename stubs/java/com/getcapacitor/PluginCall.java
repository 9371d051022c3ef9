// Stand-in for the bridge's plugin call: the page's options and its one answer.
package com.getcapacitor;

public class PluginCall {

    private final MessageHandler msgHandler;
    public final String pluginId;
    public final String callbackId;
    public final String methodName;
    public final JSObject data;

    public PluginCall(MessageHandler msgHandler, String pluginId, String callbackId, String methodName, JSObject data) {
        this.msgHandler = msgHandler;
        this.pluginId = pluginId;
        this.callbackId = callbackId;
        this.methodName = methodName;
        this.data = data;
    }

    public String getString(String key, String defaultValue) {
        Object value = data.opt(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public void resolve(JSObject result) {
        msgHandler.sendResponse(callbackId, true, result);
    }

    public void reject(String message, String code, Exception exception) {
        // The exception is ignored here; Capacitor's PluginCall logs it.
        msgHandler.sendResponse(callbackId, false, new JSObject().put("message", message).put("code", code));
    }
}
