// Stand-in for Cordova's config.xml reader: preferences and plugin entries from res/xml/config.xml.
package cordova;

import android.content.Context;
import android.content.res.XmlResourceParser;

import logging.Logger;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class ConfigXmlParser {

    public final CordovaPreferences prefs = new CordovaPreferences();
    public final ArrayList pluginEntries = new ArrayList();

    public void parse(Context context) {
        int id = context.getResources().getIdentifier("config", "xml", context.getPackageName());
        if (id == 0) {
            Logger.warn("res/xml/config.xml is missing");
            return;
        }
        try (XmlResourceParser xml = context.getResources().getXml(id)) {
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if (xml.getName().equals("preference")) {
                    prefs.set(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
                } else if (xml.getName().equals("feature")) {
                    // Each feature is stored here as its name string, whereas Cordova builds a
                    // PluginEntry for it from the feature's param children.
                    pluginEntries.add(xml.getAttributeValue(null, "name"));
                }
            }
        } catch (Exception e) {
            Logger.error("Unable to read config.xml", e);
        }
    }
}
