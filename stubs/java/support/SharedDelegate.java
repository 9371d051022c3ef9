// Stand-in for two support roles under one name: the plugin loader and the insets controllers' keyboard controller.
package support;

import android.content.res.AssetManager;
import android.view.View;

import com.getcapacitor.PluginLoadException;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;

public class SharedDelegate {

    private AssetManager assets;

    public SharedDelegate(View view) {}

    public SharedDelegate(int kind, AssetManager assets) {
        this.assets = assets;
    }

    // The classes named (key "classpath") in assets/capacitor.plugins.json.
    public ArrayList loadPluginClasses() throws PluginLoadException {
        try (InputStream in = assets.open("capacitor.plugins.json")) {
            JSONArray entries = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            ArrayList classes = new ArrayList();
            for (int i = 0; i < entries.length(); i++) {
                classes.add(Class.forName(entries.getJSONObject(i).getString("classpath")));
            }
            return classes;
        } catch (Exception e) {
            throw new PluginLoadException(e);
        }
    }
}
