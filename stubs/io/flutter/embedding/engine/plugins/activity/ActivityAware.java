// Stand-in for Flutter's ActivityAware: a plug-in that is told of the activity it runs in.
package io.flutter.embedding.engine.plugins.activity;

/**
 * Flutter's ActivityAware also has two configuration-change callbacks.
 */
public interface ActivityAware {
    void onAttachedToActivity(ActivityPluginBinding binding);

    void onDetachedFromActivity();
}
