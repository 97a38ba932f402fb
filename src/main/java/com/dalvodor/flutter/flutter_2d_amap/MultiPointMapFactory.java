/*
 * Builds the multi-point map views that Flutter embeds, handing each one the shared messenger and
 * the current permission delegate. Only the most recently created view is remembered. setDelegate
 * therefore pushes a new delegate to that one view, and views created later pick it up from the
 * stored field.
 */
package com.dalvodor.flutter.flutter_2d_amap;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

public class MultiPointMapFactory extends PlatformViewFactory {

    private final BinaryMessenger messenger;
    private MultiPointView mMultiPointView;
    private AMap2DDelegate delegate;

    MultiPointMapFactory(BinaryMessenger messenger, AMap2DDelegate aMapDelegate) {
        super(StandardMessageCodec.INSTANCE);
        this.messenger = messenger;
        this.delegate = aMapDelegate;
    }

    void setDelegate(AMap2DDelegate aMapDelegate) {
        this.delegate = aMapDelegate;
        if (mMultiPointView != null) {
            mMultiPointView.setAMap2DDelegate(aMapDelegate);
        }
    }

    @Override
    public PlatformView create(Context context, int id, Object o) {
        // The creation arguments are cast unchecked to a string-keyed map, and the view reads its
        // "addrs" entry from it.
        Map<String, Object> params = (Map<String, Object>) o;
        mMultiPointView = new MultiPointView(context, messenger, id, params, delegate);
        return mMultiPointView;
    }
}
