/*
 * Attaches ActivityMonitor to the application's activity lifecycle so it can track the current
 * activity. create first unregisters the monitor and clears its current activity, then registers it
 * again, so repeated calls leave a single registration. A context that is itself an Activity is
 * reported as resumed at once. dependencies declares none.
 */
package com.amplitude.android.engagement

import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.startup.Initializer
import unnamed.ActivityMonitor
import unnamed.AmplitudeLogger
import unnamed.LogLevel
import unnamed.NoDependencies

class AmplitudeEngagementInitializer : Initializer<Unit> {
    override fun dependencies(): List<Class<out Initializer<*>>> = NoDependencies.list

    override fun create(context: Context) {
        val application = context.applicationContext as? Application

        // Without an Application context nothing is registered; only an error is logged.
        if (application == null) {
            AmplitudeLogger.instance.error("No application context available")
        } else {
            // Debug messages are only written when the current level allows them.
            if (LogLevel.DEBUG.priority <= AmplitudeLogger.instance.level.priority) {
                AmplitudeLogger.instance.log(
                    LogLevel.DEBUG,
                    "AmplitudeEngagementProviderService#stop() " +
                        "Initializing AmplitudeEngagementActivityMonitor ",
                )
            }
            if (LogLevel.DEBUG.priority <= AmplitudeLogger.instance.level.priority) {
                AmplitudeLogger.instance.log(LogLevel.DEBUG, "AmplitudeEngagementActivityMonitor#reset()")
            }
            // Unregistering first keeps a second call from adding the monitor twice.
            application.unregisterActivityLifecycleCallbacks(ActivityMonitor)
            ActivityMonitor.currentActivity = null

            if (LogLevel.DEBUG.priority <= AmplitudeLogger.instance.level.priority) {
                AmplitudeLogger.instance.log(
                    LogLevel.DEBUG,
                    "AmplitudeEngagementProviderService#start() " +
                        "Initializing AmplitudeEngagementActivityMonitor ",
                )
            }
            application.registerActivityLifecycleCallbacks(ActivityMonitor)

            (context as? Activity)?.let {
                // Records this activity as current without waiting for the next lifecycle
                // callback.
                ActivityMonitor.onActivityResumed(it)
            }
        }
    }
}
