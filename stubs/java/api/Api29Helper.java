// Stand-in for AndroidX's API 29 helpers.
package api;

import android.net.Uri;
import android.provider.MediaStore;
import android.view.Window;

public class Api29Helper {

    public static void disableNavigationBarContrast(Window window) {
        window.setNavigationBarContrastEnforced(false);
    }

    public static Uri downloadsContentUri() {
        return MediaStore.Downloads.EXTERNAL_CONTENT_URI;
    }
}
