// Stand-in for Flutter's MessageCodec. Messages pass as Java objects here, so it encodes nothing.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
