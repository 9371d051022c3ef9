// Stand-in for AndroidX's insets controller: light bars, hidden bars and how they come back.
package windowinsets;

public abstract class InsetsControllerBase {

    public abstract void setLightStatusBars(boolean light);

    public abstract void setLightNavigationBars(boolean light);

    // types as WindowInsetsCompat.Type.
    public abstract void hide(int types);

    // Hidden bars come back for a while on a swipe.
    public abstract void setTransientBarsBehavior();
}
