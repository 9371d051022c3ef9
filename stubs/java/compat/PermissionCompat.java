// Stand-in for AndroidX's permission check: PERMISSION_GRANTED (0) or PERMISSION_DENIED.
package compat;

import android.content.Context;
import android.os.Process;

public class PermissionCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
