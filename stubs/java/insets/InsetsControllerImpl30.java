// Stand-in for AndroidX's insets controller from API 30, over the platform WindowInsetsController.
package insets;

import android.view.Window;
import android.view.WindowInsetsController;

import androidx.core.view.SoftwareKeyboardControllerCompat;

import windowinsets.InsetsControllerBase;

public class InsetsControllerImpl30 extends InsetsControllerBase {

    public Window window;
    private final WindowInsetsController controller;

    public InsetsControllerImpl30(WindowInsetsController controller, SoftwareKeyboardControllerCompat keyboardController) {
        this.controller = controller;
    }

    private void setAppearance(int appearance, boolean light) {
        controller.setSystemBarsAppearance(light ? appearance : 0, appearance);
    }

    @Override
    public void setLightStatusBars(boolean light) {
        // Sets no decor view flag even with window set, unlike AndroidX.
        setAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, light);
    }

    @Override
    public void setLightNavigationBars(boolean light) {
        setAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, light);
    }

    @Override
    public void hide(int types) {
        controller.hide(types);
    }

    @Override
    public void setTransientBarsBehavior() {
        controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
}
