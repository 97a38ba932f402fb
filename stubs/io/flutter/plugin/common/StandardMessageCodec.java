// Stand-in for Flutter's StandardMessageCodec. Messages pass as Java objects here, so it encodes
// nothing.
package io.flutter.plugin.common;

public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
