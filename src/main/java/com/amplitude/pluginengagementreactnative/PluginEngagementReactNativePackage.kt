/*
 * Registers the engagement module and the card view manager with React Native.
 */
package com.amplitude.pluginengagementreactnative

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.ReactApplicationContext

class PluginEngagementReactNativePackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext) =
        listOf(PluginEngagementReactNativeModule(reactContext))

    override fun createViewManagers(reactContext: ReactApplicationContext) =
        listOf(AmplitudeCardEmbedViewManager())
}
