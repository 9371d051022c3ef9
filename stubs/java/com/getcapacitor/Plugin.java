// Stand-in for the bridge's plugin base: context, saved call, permission requests and lifecycle hooks.
package com.getcapacitor;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import annotations.CapacitorPlugin;
import annotations.Permission;
import annotations.PermissionCallback;

import java.lang.reflect.Method;

public class Plugin {

    Bridge bridge;
    int requestCode;
    private PluginCall savedCall;
    private PluginCall permissionCall;
    private String permissionCallbackName;

    public Context getContext() {
        return bridge.activity;
    }

    public void saveCall(PluginCall call) {
        savedCall = call;
    }

    public PluginCall getSavedCall() {
        return savedCall;
    }

    // The call waits for the launched activity's result, which comes back under this plugin's code.
    public void startActivityForResult(PluginCall call, Intent intent) {
        saveCall(call);
        bridge.pluginCallForLastActivity = call;
        bridge.activity.startActivityForResult(intent, requestCode);
    }

    public void requestPermissionForAlias(String alias, PluginCall call, String callbackName) {
        permissionCall = call;
        permissionCallbackName = callbackName;
        for (Permission permission : getClass().getAnnotation(CapacitorPlugin.class).permissions()) {
            if (permission.alias().equals(alias)) {
                // Asks under the plugin's request code, unlike Capacitor's Plugin, which asks
                // through an AndroidX result launcher.
                bridge.activity.requestPermissions(permission.strings(), requestCode);
            }
        }
    }

    public void handleRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            for (Method method : getClass().getDeclaredMethods()) {
                if (method.getName().equals(permissionCallbackName) && method.isAnnotationPresent(PermissionCallback.class)) {
                    method.setAccessible(true);
                    method.invoke(this, permissionCall);
                }
            }
        } catch (ReflectiveOperationException e) {
            permissionCall.reject("Permission callback failed", null, e);
        }
    }

    public Bundle saveInstanceState() {
        if (savedCall == null) {
            return null;
        }
        Bundle state = new Bundle();
        state.putString("capacitorSavedCallData", savedCall.data.toString());
        return state;
    }

    public void restoreState(Bundle state) {}

    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {}

    public void handleOnStart() {}

    public void handleOnStop() {}

    public void handleOnPause() {}

    public void handleOnResume() {}

    public void handleOnRestart() {}

    public void handleOnDestroy() {}

    public void handleOnNewIntent(Intent intent) {}

    public void handleOnConfigurationChanged(Configuration configuration) {}
}
