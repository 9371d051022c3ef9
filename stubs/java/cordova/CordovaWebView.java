// Stand-in for Cordova's web view interface: the lifecycle calls MainActivity hands on.
package cordova;

import android.content.Intent;

public interface CordovaWebView {
    void handleStart();

    void handleStop();

    void handlePause(boolean keepRunning);

    void handleResume(boolean keepRunning);

    void handleDestroy();

    void onNewIntent(Intent intent);
}
