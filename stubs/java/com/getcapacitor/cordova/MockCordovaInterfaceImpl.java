// Stand-in for the bridge's Cordova interface: no Cordova plugin waits on a result here.
package com.getcapacitor.cordova;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cordova.CordovaPluginManager;

import org.json.JSONException;

public class MockCordovaInterfaceImpl {

    public MockCordovaInterfaceImpl(Activity activity) {}

    /**
     * Always false in this stub; Capacitor's version hands results to a waiting Cordova plugin.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        return false;
    }

    public boolean handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        return false;
    }

    public Object getActivityResultCallback() {
        return null;
    }

    public void restoreInstanceState(Bundle state) {}

    public void onCordovaInit(CordovaPluginManager pluginManager) {}
}
