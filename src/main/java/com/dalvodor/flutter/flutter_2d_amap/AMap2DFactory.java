/*
 * Builds the map platform views for Flutter. Each view gets the shared messenger, its view id, its
 * creation parameters and the current delegate. The factory remembers the latest view so that a
 * later delegate change can reach it.
 */
package com.dalvodor.flutter.flutter_2d_amap;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

public class AMap2DFactory extends PlatformViewFactory {

  private final BinaryMessenger messenger;
  private AMap2DDelegate delegate;
  private AMap2DView mAMap2DView;
  private TrackView mTrackView;

  AMap2DFactory(BinaryMessenger messenger, AMap2DDelegate delegate) {
    // The standard codec decodes the creation arguments, which is why create can treat them as a
    // map.
    super(StandardMessageCodec.INSTANCE);
    this.messenger = messenger;
    this.delegate = delegate;
  }

  /**
   * Only the most recently created view receives the new delegate; views created earlier keep the
   * old one.
   */
  void setDelegate(AMap2DDelegate delegate) {
    this.delegate = delegate;
    if (mAMap2DView != null) {
      mAMap2DView.setAMap2DDelegate(delegate);
    }
  }

  @Override
  public PlatformView create(Context context, int id, Object o) {
    // This is an unchecked cast, so arguments that are not a map fail here with
    // ClassCastException.
    Map<String, Object> params = (Map<String, Object>) o;

    mAMap2DView = new AMap2DView(context, messenger, id, params, delegate);
    return mAMap2DView;
  }
}
