// Stand-in for AndroidX's insets controller from API 35.
package insets;

import android.view.WindowInsetsController;

import support.SharedDelegate;

public class InsetsControllerImpl35 extends InsetsControllerImpl30 {

    public InsetsControllerImpl35(WindowInsetsController controller, SharedDelegate keyboardController) {
        super(controller, keyboardController);
    }
}
