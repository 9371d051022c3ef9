// Stand-in for AndroidX's result launcher: asks the activity for one permission under its own request code.
package results;

import android.app.Activity;

public class ResultLauncher {

    private final Activity activity;
    private final int requestCode;

    public ResultLauncher(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public void launch(String permission) {
        // Result arrives in onRequestPermissionsResult, not a callback.
        activity.requestPermissions(new String[] {permission}, requestCode);
    }
}
