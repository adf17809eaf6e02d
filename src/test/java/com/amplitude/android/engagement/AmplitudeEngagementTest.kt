/*
 * Robolectric tests cover the engagement SDK's startup pieces: the initializer registers
 * ActivityMonitor once and follows the resumed activity, debug output is gated by
 * AmplitudeLogger's level, a context without an Application registers nothing and logs a line, and
 * the file provider serves the amplitude_engagement folder. Every test runs the initializer
 * against the same application and the shared logger instance. For that reason, the level is put
 * back to WARN inside the test that raises it.
 */
package com.amplitude.android.engagement

import android.content.ContextWrapper
import androidx.core.content.FileProvider
import androidx.startup.InitializationProvider
import br.com.fenmelin.MainActivity
import java.io.File
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers
import unnamed.ActivityMonitor
import unnamed.AmplitudeLogger
import unnamed.LogLevel

@RunWith(RobolectricTestRunner::class)
class AmplitudeEngagementTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * The Application's private callback list is read by reflection to count how many entries are
     * ActivityMonitor.
     */
    private fun registrations() =
        ReflectionHelpers.getField<List<*>>(app, "mActivityLifecycleCallbacks").count { it === ActivityMonitor }

    private fun logLines() = ShadowLog.getLogsForTag("AmplitudeEngagement").map { it.msg }

    @Test
    fun startupRegistersTheActivityMonitorOnce() {
        // Setting up InitializationProvider runs the startup initializers, so the monitor is
        // already registered when the activity resumes.
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        val resumed = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertSame(resumed, ActivityMonitor.currentActivity)
        AmplitudeEngagementInitializer().create(app)
        // A second create call must not add a second registration.
        assertEquals(1, registrations())

        val created = Robolectric.buildActivity(MainActivity::class.java).create().get()
        AmplitudeEngagementInitializer().create(created)
        // An Activity passed to create becomes the current activity even though it was only
        // created, not resumed.
        assertSame(created, ActivityMonitor.currentActivity)
    }

    @Test
    fun debugLinesFollowTheLoggerLevel() {
        AmplitudeEngagementInitializer().create(app)
        // At the default WARN level, the initializer writes no lines under the AmplitudeEngagement
        // tag.
        assertEquals(0, logLines().size)
        AmplitudeLogger.instance.level = LogLevel.DEBUG
        AmplitudeEngagementInitializer().create(app)
        // The level is put back before the assertion, so a failure here still leaves WARN for
        // later tests.
        AmplitudeLogger.instance.level = LogLevel.WARN
        assertEquals(3, logLines().size)
    }

    @Test
    fun contextWithoutApplicationRegistersNothing() {
        AmplitudeEngagementInitializer().create(object : ContextWrapper(app) {
            // getApplicationContext returns the wrapper itself, which is not an Application.
            override fun getApplicationContext() = this
        })
        assertEquals(0, registrations())
        assertEquals(listOf("No application context available"), logLines())
    }

    @Test
    fun fileProviderServesTheSharedFolder() {
        Robolectric.setupContentProvider(AmplitudeEngagementFileProvider::class.java)
        val file = File(app.filesDir, "amplitude_engagement/card.json")
        file.parentFile!!.mkdirs()
        file.writeText("{}")
        val authority = "br.com.fenmelin.amplitude.engagement.fileprovider"
        val uri = FileProvider.getUriForFile(app, authority, file)
        // The URI path keeps the folder and file name under the provider's authority.
        assertEquals("content://$authority/amplitude_engagement/card.json", uri.toString())
        assertEquals("{}", app.contentResolver.openInputStream(uri)!!.reader().readText())
    }
}
