// Stand-in for Cordova's plugin manager: the app declares no Cordova plugin, so it only holds the entries.
package cordova;

import java.util.List;

public class CordovaPluginManager {

    private final List entries;

    public CordovaPluginManager(List entries) {
        this.entries = entries;
    }
}
