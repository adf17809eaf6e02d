/* The app's React Native glue. */
package unnamed

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.widget.FrameLayout
import br.com.fenmelin.MainApplication
import com.amplitude.pluginengagementreactnative.PluginEngagementReactNativePackage
import com.facebook.react.ReactHost
import com.facebook.react.bridge.Arguments
import com.facebook.react.uimanager.ThemedReactContext

class ReactHostInit(private val kind: Int, private val application: Application) : () -> ReactHost {
    override fun invoke() = ReactHost(application, listOf(PluginEngagementReactNativePackage()))
}

/** Shows the root view of the main component. No JavaScript handles back, so back runs the default. */
abstract class ReactBaseActivity : Activity() {
    protected open val mainComponentName = "main"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView((application as MainApplication).reactHost.createRootView(this, mainComponentName))
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() = invokeDefaultOnBackPressed()

    @Suppress("DEPRECATION")
    open fun invokeDefaultOnBackPressed() = super.onBackPressed()
}

/** Sends onCardChanged when its card changes. */
class CardEmbedView(private val reactContext: ThemedReactContext) : FrameLayout(reactContext) {
    private var cardIdentifier: String? = null

    fun setIdentifier(identifier: String?) {
        if (identifier == cardIdentifier) return
        cardIdentifier = identifier
        reactContext.emitDeviceEvent("onCardChanged", Arguments.createMap().apply { putString("identifier", identifier) })
    }
}

/** A member that native code calls, kept by name. */
annotation class KeepForNative
