// Stand-in for AndroidX's activity base: a result launcher over the activity's permission requests.
package appcompat;

import android.app.Activity;

import androidx.fragment.app.RequestPermissionContract;

import callbacks.ResultCallback;

import results.ResultLauncher;

public class CompatActivity extends Activity {

    // No plugin uses this code: plugins take theirs from 9000 up.
    static final int LAUNCHER_REQUEST_CODE = 100;

    private ResultCallback permissionCallback;

    public ResultLauncher registerForActivityResult(RequestPermissionContract contract, ResultCallback callback) {
        permissionCallback = callback;
        return new ResultLauncher(this, LAUNCHER_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == LAUNCHER_REQUEST_CODE && permissionCallback != null) {
            permissionCallback.onActivityResult(grantResults.length > 0 && grantResults[0] == 0);
        }
    }
}
