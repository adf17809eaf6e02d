/* The engagement SDK's activity monitor and logger. */
package unnamed

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import androidx.startup.Initializer

object NoDependencies {
    val list: List<Class<out Initializer<*>>> = emptyList()
}

/** Follows the resumed activity until that activity is destroyed. */
object ActivityMonitor : Application.ActivityLifecycleCallbacks {
    /**
     * The monitor holds the activity until that activity is destroyed. Pausing or stopping leaves
     * it set, so the field can name an activity that is no longer in front.
     */
    var currentActivity: Activity? = null

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityDestroyed(activity: Activity) {
        // The identity check keeps a newer resumed activity in place when an older one is
        // destroyed after it.
        if (currentActivity === activity) currentActivity = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
}

/** A message is written when its priority is at most the logger's level. */
enum class LogLevel(val priority: Int, val androidPriority: Int) {
    /**
     * A logger at level WARN (2) writes ERROR (1) and WARN messages and drops DEBUG (4).
     */
    ERROR(1, Log.ERROR), WARN(2, Log.WARN), DEBUG(4, Log.DEBUG)
}

class AmplitudeLogger {
    var level = LogLevel.WARN

    fun log(level: LogLevel, message: String) {
        if (level.priority <= this.level.priority) Log.println(level.androidPriority, "AmplitudeEngagement", message)
    }

    fun error(message: String) = log(LogLevel.ERROR, message)

    companion object {
        // This one shared logger is read by all callers, and the tests set its level to change
        // what gets written.
        val instance = AmplitudeLogger()
    }
}
