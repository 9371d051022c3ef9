// Stand-in for the bridge's error when the plugin list in assets cannot be loaded.
package com.getcapacitor;

public class PluginLoadException extends Exception {

    public PluginLoadException(Throwable cause) {
        super(cause);
    }
}
