// Stand-in for the bridge's plugin handle: runs a plugin's @PluginMethod by name.
package com.getcapacitor;

import java.lang.reflect.Method;

public class PluginHandle {

    public final Plugin instance;

    PluginHandle(Plugin instance) {
        this.instance = instance;
    }

    void invoke(String methodName, PluginCall call) throws Exception {
        for (Method method : instance.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(PluginMethod.class)) {
                method.invoke(instance, call);
                return;
            }
        }
        throw new NoSuchMethodException("Method " + methodName + " not found in plugin " + call.pluginId);
    }
}
