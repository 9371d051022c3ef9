// Stand-in for AndroidX's insets controller on API 26 to 29: light navigation bars too.
package insets;

import android.view.View;
import android.view.Window;

import androidx.core.view.SoftwareKeyboardControllerCompat;

public class InsetsControllerImpl26 extends InsetsControllerImpl20 {

    public InsetsControllerImpl26(Window window, SoftwareKeyboardControllerCompat keyboardController) {
        super(window, keyboardController);
    }

    @Override
    public void setLightNavigationBars(boolean light) {
        // AndroidX also clears FLAG_TRANSLUCENT_NAVIGATION when light.
        setFlag(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, light);
    }
}
