/*
 * Sets up the process at launch in a fixed order: it picks the release channel, loads native
 * libraries, applies the React Native feature-flag set for that channel and enables edge-to-edge.
 * It then starts Espresso support for each lifecycle listener when Espresso is present. The
 * lifecycle listeners are built from the registered packages and cached in ApplicationListeners,
 * so onCreate and onConfigurationChanged share one list. Any early return in onCreate skips every
 * later step.
 */
package br.com.fenmelin

import android.app.Application
import android.content.res.Configuration
import com.facebook.react.ReactHost
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsCxxInterop
import com.facebook.react.soloader.OpenSourceMergedSoMapping
import com.facebook.react.views.view.setEdgeToEdgeFeatureFlagOn
import com.facebook.soloader.SoLoader
import java.io.IOException
import unnamed.ApplicationListeners
import unnamed.ChannelHolder
import unnamed.EspressoSupport
import unnamed.FeatureFlagsDefault
import unnamed.FeatureFlagsOverride
import unnamed.ReactHostInit
import unnamed.ReleaseChannel
import unnamed.ServiceRegistry
import unnamed.StartupLogger
import unnamed.UnsupportedChannelHandler
import unnamed.EdgeToEdgeFlags

class MainApplication : Application() {

    /**
     * Built on first access, not at application start.
     */
    val reactHost: ReactHost by lazy(ReactHostInit(1, this))

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The lifecycle listeners are collected once from the registered packages and cached.
        val listeners = ApplicationListeners.listeners
            ?: ServiceRegistry.packages()
                .flatMap { it.createApplicationLifecycleListeners(this) }
                .also { ApplicationListeners.listeners = it }
        for (listener in listeners) {
            // The listeners do not handle configuration changes.
        }
    }

    override fun onCreate() {
        super.onCreate()

        // valueOf throws for a name with no matching constant, and the catch then falls back to
        // STABLE.
        val releaseChannel = try {
            ReleaseChannel.valueOf("stable".uppercase())
        } catch (e: IllegalArgumentException) {
            ReleaseChannel.STABLE
        }

        ChannelHolder.channel = releaseChannel

        try {
            // Native libraries must load before feature flags are overridden; on IOException the
            // error is logged and setup stops here.
            SoLoader.init(this, OpenSourceMergedSoMapping)
        } catch (e: IOException) {
            StartupLogger.log(e)
            return
        }

        // Each known ordinal installs one flag set; any other value goes to
        // UnsupportedChannelHandler and setup ends.
        when (ChannelHolder.channel.ordinal) {
            0 -> {
                ReactNativeFeatureFlagsCxxInterop.override(FeatureFlagsDefault(0))
            }
            1 -> {
                ReactNativeFeatureFlagsCxxInterop.override(FeatureFlagsOverride(0))
            }
            2 -> {
                ReactNativeFeatureFlagsCxxInterop.override(FeatureFlagsOverride(1))
            }
            else -> {
                UnsupportedChannelHandler.handle()
                return
            }
        }

        EdgeToEdgeFlags.initialize()

        setEdgeToEdgeFeatureFlagOn()

        val listeners = ApplicationListeners.listeners
            ?: ServiceRegistry.packages()
                .flatMap { it.createApplicationLifecycleListeners(this) }
                .also { ApplicationListeners.listeners = it }
        for (listener in listeners) {
            // Only applies when Espresso is on the classpath.
            try {
                // Throws when the class is absent, which skips this listener.
                Class.forName("androidx.test.espresso.Espresso")
            } catch (e: ClassNotFoundException) {
                continue
            }
            EspressoSupport.initialize(listener.context, false)
            EspressoSupport.getInstance().start()
        }
    }

    companion object {
        const val defaultValue = 0
    }
}
