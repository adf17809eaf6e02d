/* Stand-in for React Native's view manager base and the context its views are made in. */
package com.facebook.react.uimanager

import android.content.Context
import android.view.View
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext

abstract class SimpleViewManager<T : View> {
    abstract fun getName(): String

    protected abstract fun createViewInstance(context: ThemedReactContext): T

    open fun getExportedCustomDirectEventTypeConstants(): Map<String, Any>? = null
}

class ThemedReactContext(val reactApplicationContext: ReactApplicationContext, base: Context) : ReactContext(base) {
    override fun emitDeviceEvent(eventName: String, data: Any?) {
        reactApplicationContext.emitDeviceEvent(eventName, data)
    }
}
