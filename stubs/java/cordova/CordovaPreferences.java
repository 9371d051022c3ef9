// Stand-in for Cordova's preferences from config.xml.
package cordova;

import java.util.HashMap;

public class CordovaPreferences {

    private final HashMap<String, String> values = new HashMap<>();

    void set(String name, String value) {
        // Names keep their case here, whereas Cordova lowercases them.
        values.put(name, value);
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        String value = values.get(name);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }
}
