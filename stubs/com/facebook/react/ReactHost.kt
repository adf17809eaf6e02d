/*
 * Stand-in for React Native's host, whose engine can't load on this JVM: it builds its packages'
 * modules and view managers once, and gives a root view that logs content-appeared when shown.
 */
package com.facebook.react

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMarker
import com.facebook.react.bridge.ReactMarkerConstants
import com.facebook.react.uimanager.SimpleViewManager

interface ReactPackage {
    fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule>
    fun createViewManagers(reactContext: ReactApplicationContext): List<SimpleViewManager<*>>
}

class ReactHost(context: Context, packages: List<ReactPackage>) {
    val reactContext = ReactApplicationContext(context)
    val nativeModules by lazy { packages.flatMap { it.createNativeModules(reactContext) } }
    val viewManagers by lazy { packages.flatMap { it.createViewManagers(reactContext) } }

    fun createRootView(activity: Activity, moduleName: String): View = ReactRootView(activity, moduleName)
}

class ReactRootView(context: Context, val moduleName: String) : FrameLayout(context) {
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ReactMarker.logMarker(ReactMarkerConstants.CONTENT_APPEARED, moduleName)
    }
}
