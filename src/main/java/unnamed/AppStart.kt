/* What MainApplication sets up at start; set picks a feature-flag set. */
package unnamed

import android.content.Context
import android.util.Log
import java.io.IOException

enum class ReleaseChannel { STABLE, CANARY, EXPERIMENTAL }

object ChannelHolder {
    var channel = ReleaseChannel.STABLE
}

object StartupLogger {
    fun log(e: IOException) = Log.e("StartupLogger", "Native libraries failed to load", e)
}

object UnsupportedChannelHandler {
    fun handle() = Log.e("UnsupportedChannelHandler", "No feature flags for channel ${ChannelHolder.channel}")
}

data class FeatureFlagsDefault(val set: Int)

data class FeatureFlagsOverride(val set: Int)

object EdgeToEdgeFlags {
    var initialized = false
        private set

    fun initialize() { initialized = true }
}

class ApplicationLifecycleListener(val context: Context)

class ServicePackage {
    fun createApplicationLifecycleListeners(context: Context) = listOf(ApplicationLifecycleListener(context))
}

object ServiceRegistry {
    fun packages() = listOf(ServicePackage())
}

/** Built once, from the registered packages. */
object ApplicationListeners {
    var listeners: List<ApplicationLifecycleListener>? = null
}

/** Espresso test support, started for each listener when Espresso is on the class path. */
class EspressoSupport private constructor(val context: Context, val enabled: Boolean) {
    var started = false
        private set

    fun start() { started = true }

    companion object {
        var current: EspressoSupport? = null
            private set

        fun initialize(context: Context, enabled: Boolean) { current = EspressoSupport(context, enabled) }
        fun getInstance() = checkNotNull(current)
    }
}
