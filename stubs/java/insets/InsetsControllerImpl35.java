// Stand-in for AndroidX's insets controller from API 35.
package insets;

import android.view.WindowInsetsController;

import androidx.core.view.SoftwareKeyboardControllerCompat;

public class InsetsControllerImpl35 extends InsetsControllerImpl30 {

    public InsetsControllerImpl35(WindowInsetsController controller, SoftwareKeyboardControllerCompat keyboardController) {
        super(controller, keyboardController);
    }
}
