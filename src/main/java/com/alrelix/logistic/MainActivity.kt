/*
 * Declares the app's Android activity, which hosts Flutter-rendered content.
 */
package com.alrelix.logistic

import io.flutter.embedding.android.FlutterActivity

/**
 * Adds no overrides, so FlutterActivity's default behavior applies unchanged.
 */
class MainActivity : FlutterActivity()
