/*
 * Robolectric tests check what MainApplication and MainActivity set up. They cover the startup
 * state, a listener list built once, a React host built lazily with the engagement package, launch
 * drawing edge to edge behind the pre-draw hold, back behaviour that depends on the SDK level, and
 * intent replacement. The tests share process-wide objects such as ChannelHolder,
 * ApplicationListeners and AppStartup. For that reason, a test that depends on
 * AppStartup.contentAppeared sets it itself before checking.
 */
package br.com.fenmelin

import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.view.ViewGroup
import com.facebook.react.ReactRootView
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsCxxInterop
import com.facebook.react.views.view.isEdgeToEdgeFeatureFlagOn
import com.facebook.soloader.SoLoader
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import unnamed.*

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication

    @Test
    fun startSetsUpTheStableChannel() {
        assertEquals(ReleaseChannel.STABLE, ChannelHolder.channel)
        assertTrue(SoLoader.isInitialized() && EdgeToEdgeFlags.initialized && isEdgeToEdgeFeatureFlagOn)
        // A default flag set of 0 is expected, not an override.
        assertEquals(FeatureFlagsDefault(0), ReactNativeFeatureFlagsCxxInterop.provider)
        // single() also proves that exactly one listener was built.
        assertTrue(ApplicationListeners.listeners!!.single().context is MainApplication)
        // Espresso is not on the class path.
        assertNull(EspressoSupport.current)
    }

    @Test
    fun listenersAreBuiltOnceAndShared() {
        val listeners = ApplicationListeners.listeners
        // Running onCreate again and then a configuration change must keep the same list object.
        app.onCreate()
        app.onConfigurationChanged(Configuration())
        assertSame(listeners, ApplicationListeners.listeners)
    }

    @Test
    fun reactHostIsBuiltOnFirstAccessWithTheAppsPackages() {
        // The Kotlin lazy delegate field is read by reflection to show that the host is not built
        // until the next line touches it.
        assertFalse(ReflectionHelpers.getField<Lazy<*>>(app, "reactHost\$delegate").isInitialized())
        val host = app.reactHost
        assertSame(host, app.reactHost)
        assertEquals(listOf("PluginEngagementReactNative"), host.nativeModules.map { it.getName() })
        assertEquals(listOf("AmplitudeCardEmbedView"), host.viewManagers.map { it.getName() })
    }

    private fun open() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** The README's start command. */
    @Test
    fun launcherShowsTheReactRootViewEdgeToEdge() {
        // The flag is reset because an earlier test may have left it true.
        AppStartup.contentAppeared = false
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val controller = Robolectric.buildActivity(MainActivity::class.java, launch).create()
        val content = controller.get().findViewById<ViewGroup>(android.R.id.content)
        // dispatchOnPreDraw returns true when a listener cancels the draw, so true here means
        // drawing is held.
        assertTrue("drawing held", content.viewTreeObserver.dispatchOnPreDraw())

        controller.start().resume().visible()
        val root = content.getChildAt(0) as ReactRootView
        println("MainActivity shows ReactRootView '${root.moduleName}'")
        assertFalse(controller.get().window.decorFitsSystemWindows())
        // After the flag is cleared again, false can only mean that the listener has removed
        // itself.
        AppStartup.contentAppeared = false
        assertFalse("listener removed", content.viewTreeObserver.dispatchOnPreDraw())
    }

    @Test
    fun backMovesTheTaskBackOnlyUpToAndroid11() {
        val later = open()
        later.onBackPressed()
        // On the test's default SDK level, back finishes the activity and does not move the task
        // back.
        assertTrue(later.isFinishing && !shadowOf(later).isTaskMovedToBack)

        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is set to R (Android 11). A task root then moves to the back, while an activity
        // that is not the root still finishes.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.R)
        try {
            val older = open()
            older.onBackPressed()
            assertTrue(!older.isFinishing && shadowOf(older).isTaskMovedToBack)
            val notRoot = open()
            shadowOf(notRoot).setIsTaskRoot(false)
            notRoot.onBackPressed()
            assertTrue(notRoot.isFinishing)
        } finally {
            // SDK_INT is a static field shared by every test, so it is restored even if an
            // assertion fails.
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }

    @Test
    fun newIntentReplacesTheIntent() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val intent = Intent(Intent.ACTION_VIEW)
        controller.newIntent(intent)
        // The activity must hold the new intent object itself, not a copy.
        assertSame(intent, controller.get().intent)
    }
}
