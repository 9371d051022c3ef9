// Stand-in for the bridge's plugin loader.
package support;

import android.content.res.AssetManager;

import com.getcapacitor.PluginLoadException;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;

public class PluginLoader {

    private final AssetManager assets;

    public PluginLoader(AssetManager assets) {
        this.assets = assets;
    }

    // The classes named (key "classpath") in assets/capacitor.plugins.json.
    public ArrayList loadPluginClasses() throws PluginLoadException {
        try (InputStream in = assets.open("capacitor.plugins.json")) {
            JSONArray entries = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            ArrayList classes = new ArrayList();
            for (int i = 0; i < entries.length(); i++) {
                // Unlike Capacitor, doesn't check each class extends Plugin.
                classes.add(Class.forName(entries.getJSONObject(i).getString("classpath")));
            }
            return classes;
        } catch (Exception e) {
            throw new PluginLoadException(e);
        }
    }
}
