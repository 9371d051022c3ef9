// Stand-in for the bridge's builder: what MainActivity gathers before the bridge is built.
package builders;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

public class BridgeBuilder {

    public final Activity activity;
    public Bundle instanceState;
    public final ArrayList plugins = new ArrayList();
    public final ArrayList pluginInstances = new ArrayList();
    public final ArrayList webViewListeners = new ArrayList();

    public BridgeBuilder(Activity activity) {
        this.activity = activity;
    }
}
