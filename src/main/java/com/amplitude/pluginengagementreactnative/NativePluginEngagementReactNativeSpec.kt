/*
 * The JavaScript interface of the engagement module: its name and the methods that JavaScript
 * calls with an instance id.
 */
package com.amplitude.pluginengagementreactnative

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableArray

/**
 * Every method except newInstance takes the id that newInstance resolved its promise with. The id
 * is a Double because a JavaScript number reaches native code as a double.
 */
abstract class NativePluginEngagementReactNativeSpec(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {
    abstract fun newInstance(apiKey: String, options: ReadableMap?, promise: Promise)

    abstract fun boot(id: Double, userId: String?, deviceId: String?, userProperties: ReadableMap?)

    abstract fun forwardEvent(id: Double, event: ReadableMap)

    abstract fun screen(id: Double, screenName: String)

    /**
     * stepIndex comes from JavaScript as a Double. GuideOrRouterTask cuts it to an Int with toInt,
     * so 2.0 becomes step 2 and 1.9 becomes step 1.
     */
    abstract fun show(id: Double, key: String, stepIndex: Double)

    abstract fun reset(id: Double, key: String, stepIndex: Double)

    /**
     * list and handleURL return their results directly instead of through a Promise. list gives
     * one map per guide, holding its key and stepIndex.
     */
    abstract fun list(id: Double): WritableArray

    abstract fun closeAll(id: Double)

    abstract fun enable(id: Double)

    abstract fun disable(id: Double)

    abstract fun shutdown(id: Double)

    abstract fun setRouter(id: Double)

    abstract fun unsetRouter(id: Double)

    abstract fun addCallback(id: Double, key: String)

    abstract fun handleURL(id: Double, url: String): Boolean

    abstract fun setSessionProperty(id: Double, key: String, value: String)

    abstract fun setThemeMode(id: Double, themeMode: String?)

    abstract fun updateLanguage(id: Double, locale: String)
}
