/*
 * Builds the track map views that Flutter embeds, passing each one the shared messenger and the
 * current permission delegate. Only the latest view is kept. setDelegate forwards a new delegate
 * to that view alone, and later views read it from the stored field.
 */
package com.dalvodor.flutter.flutter_2d_amap;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

/*
    地图组装，用于将flutter内容组件替换为高德地图组件
 */
public class TrackMapFactory extends PlatformViewFactory {

    private final BinaryMessenger messenger;
    private TrackView mTrackView;
    private AMap2DDelegate delegate;

    TrackMapFactory(BinaryMessenger messenger, AMap2DDelegate aMapDelegate) {
        super(StandardMessageCodec.INSTANCE);
        this.messenger = messenger;
        this.delegate = aMapDelegate;
    }

    void setDelegate(AMap2DDelegate aMapDelegate) {
        this.delegate = aMapDelegate;
        if (mTrackView != null) {
            mTrackView.setAMap2DDelegate(aMapDelegate);
        }
    }

    @Override
    public PlatformView create(Context context, int id, Object o) {
        // The creation arguments are cast unchecked to a string-keyed map that holds the tracks,
        // the start and end points, and showCar.
        Map<String, Object> params = (Map<String, Object>) o;
        mTrackView = new TrackView(context, messenger, id, params, delegate);
        return mTrackView;
    }
}
