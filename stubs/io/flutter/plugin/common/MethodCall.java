// Stand-in for Flutter's MethodCall: a method name and its arguments, as Java objects.
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The value of a key of map arguments; null when there are no arguments. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        return arguments == null ? null : ((Map<String, T>) arguments).get(key);
    }

    @Override
    public String toString() {
        return method + " " + arguments;
    }
}
