// Stand-in for AndroidX's insets controller below API 26, over the decor view's system UI flags.
package insets;

import android.view.View;
import android.view.Window;

import androidx.core.view.SoftwareKeyboardControllerCompat;
import androidx.core.view.WindowInsetsCompat;

import windowinsets.InsetsControllerBase;

public class InsetsControllerImpl20 extends InsetsControllerBase {

    private final View decorView;

    public InsetsControllerImpl20(Window window, SoftwareKeyboardControllerCompat keyboardController) {
        this.decorView = window.getDecorView();
    }

    void setFlag(int flag, boolean on) {
        int flags = decorView.getSystemUiVisibility();
        decorView.setSystemUiVisibility(on ? flags | flag : flags & ~flag);
    }

    @Override
    public void setLightStatusBars(boolean light) {
        setFlag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, light);
    }

    @Override
    public void setLightNavigationBars(boolean light) {}

    @Override
    public void hide(int types) {
        // This stub ignores the keyboard (ime) type bits, whereas AndroidX hides the soft keyboard
        // for them.
        setFlag(((types & WindowInsetsCompat.Type.statusBars()) != 0 ? View.SYSTEM_UI_FLAG_FULLSCREEN : 0)
            | ((types & WindowInsetsCompat.Type.navigationBars()) != 0 ? View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : 0), true);
    }

    @Override
    public void setTransientBarsBehavior() {
        setFlag(View.SYSTEM_UI_FLAG_IMMERSIVE, false);
        setFlag(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, true);
    }
}
