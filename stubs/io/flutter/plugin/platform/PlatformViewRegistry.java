// Stand-in for Flutter's PlatformViewRegistry. The host takes a registered factory by its view
// type to create a view, as Flutter does when Dart opens a platform view.
package io.flutter.plugin.platform;

import java.util.HashMap;
import java.util.Map;

public class PlatformViewRegistry {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();

    /** Returns false, and keeps the first factory, when the view type is already registered. */
    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        return factories.putIfAbsent(viewTypeId, factory) == null;
    }

    /** Host side: the factory registered for the view type, or null. */
    public PlatformViewFactory getFactory(String viewTypeId) {
        return factories.get(viewTypeId);
    }
}
