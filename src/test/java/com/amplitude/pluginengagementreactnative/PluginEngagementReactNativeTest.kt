/*
 * These tests call the app's real module and view manager as JavaScript would and read back the
 * result through the client behind each id. They check how newInstance assigns ids and falls back
 * on bad options, that every call reaches the client of its id and nothing happens for an unknown
 * id, which events reach JavaScript, and that the card view sends onCardChanged only on change.
 * Emitted events are read from the module's React context, which the assertions inspect in order.
 */
package com.amplitude.pluginengagementreactnative

import br.com.fenmelin.MainApplication
import com.amplitude.common.Logger.LogMode
import com.amplitude.core.ServerZone
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.ThemedReactContext
import java.util.concurrent.CompletableFuture
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers
import unnamed.*

/** Calls the module and the view manager of the app's React host as JavaScript does. */
@RunWith(RobolectricTestRunner::class)
class PluginEngagementReactNativeTest {
    private val host = (RuntimeEnvironment.getApplication() as MainApplication).reactHost
    private val module = host.nativeModules.single() as PluginEngagementReactNativeModule
    // Each recorded event is a pair of an event name and its payload map.
    private val events = module.reactContext.deviceEvents

    private fun map(vararg entries: Pair<String, Any>) = Arguments.createMap().apply {
        // A String value is put as a string, a Double as a double, and anything else as a nested
        // ReadableMap.
        for ((key, value) in entries) if (value is String) putString(key, value) else if (value is Double) putDouble(key, value) else putMap(key, value as ReadableMap)
    }

    // resolve completes the future with the value. reject completes it exceptionally, so get then
    // throws.
    private fun start(apiKey: String, options: ReadableMap? = null) = CompletableFuture<Any?>().also {
        module.newInstance(apiKey, options, object : Promise {
            override fun resolve(value: Any?) = Unit.also { _ -> it.complete(value) }
            override fun reject(code: String, throwable: Throwable) = Unit.also { _ -> it.completeExceptionally(throwable) }
        })
    }
    private fun newInstance(apiKey: String, options: ReadableMap? = null) = start(apiKey, options).get() as Double

    // The private instances map is read by reflection. getValue throws for an id with no instance.
    private fun client(id: Double) = ReflectionHelpers.getField<Map<Double, EngagementInstance>>(module, "instances").getValue(id).client

    private fun ReadableMap?.at(key: String) = this!!.toHashMap()[key]

    @Test
    fun newInstanceGivesOneIdPerKeyWithOptionFallbacks() {
        // Ids start at 1.0 and count up with each new API key. "EU" and "debug" are parsed, and
        // autoRefreshInterval 3.0 becomes 3.
        assertEquals(1.0, newInstance("a", map("serverZone" to "EU", "logLevel" to "debug", "locale" to "pt", "autoRefreshInterval" to 3.0)), 0.0)
        // An unknown zone and an unknown level fall back to the defaults, so the options equal
        // InitOptions().
        assertEquals(2.0, newInstance("b", map("serverZone" to "MARS", "logLevel" to "loud")), 0.0)
        val first = client(1.0)
        // A repeated key gets its old id and the same client back.
        assertEquals(1.0, newInstance("a"), 0.0)
        assertSame(first, client(1.0))
        assertEquals(InitOptions(serverZone = ServerZone.EU, logLevel = LogMode.DEBUG, locale = "pt", autoRefreshInterval = 3), first.options)
        assertEquals(InitOptions(), client(2.0).options)
        assertSame(module.reactContext, first.reactContext)
        // Two requests for key c, started while the test holds the module's monitor, both resolve
        // to 3.0, so one key never gets two ids.
        val racing = synchronized(module) { List(2) { start("c") } }
        assertEquals(listOf(3.0, 3.0), racing.map { it.get() })
    }

    @Test
    fun callsReachTheClientOfTheirId() {
        val id = newInstance("key")
        val client = client(id)
        module.boot(id, "user", "device", map("plan" to "pro"))
        module.screen(id, "Home")
        module.setThemeMode(id, "dark")
        module.updateLanguage(id, "pt")
        module.forwardEvent(id, map("event_type" to "Played", "event_id" to 42.0, "groups" to map("team" to map("n" to 1.0))))
        // An event with no event_type is not forwarded, so the client keeps only the first event.
        module.forwardEvent(id, map("event_id" to 7.0))
        val event = client.events.single()
        // event_id 42.0 arrives as the Long 42, and nested maps arrive as Kotlin maps.
        assertEquals(listOf("user", "device", mapOf("plan" to "pro"), "Home", "dark", "pt", "Played", 42L, mapOf("team" to mapOf("n" to 1.0))),
            listOf(client.userId, client.deviceId, client.userProperties, client.screen, client.theme, client.language, event.eventType, event.eventId, event.groups))

        module.show(id, "tour", 2.0)
        module.show(id, "tip", 0.0)
        module.reset(id, "tour", 1.0)
        val list = module.list(id)
        // Showing tour at step 2 and tip at step 0, then resetting tour to 1, leaves two entries,
        // with tour first at 1.0.
        assertEquals(listOf(2, "tour", 1.0), listOf(list.size(), list.getMap(0).at("key"), list.getMap(0).at("stepIndex")))
        module.closeAll(id)
        assertEquals(0, module.list(id).size())

        module.disable(id)
        assertFalse(client.enabled)
        module.enable(id)
        assertTrue(client.enabled)
        assertTrue(module.handleURL(id, "amp-key://preview/card"))
        assertFalse(module.handleURL(id, "https://example.com/card"))
        // Each string is read as a value: quoted text becomes a string, true a Boolean and 3.5 a
        // number. "{}" and "oops" are not stored.
        for (value in listOf("\"dark\"", "true", "3.5", "{}", "oops")) module.setSessionProperty(id, value, value)
        assertEquals(mapOf("\"dark\"" to "dark", "true" to true, "3.5" to 3.5), client.sessionProperties)

        module.setRouter(id)
        client.route("/cards")
        module.unsetRouter(id)
        // A route after unsetRouter must send no event, so only /cards and the callback appear
        // below.
        client.route("/other")
        module.addCallback(id, "done")
        client.runCallback("done")
        assertEquals(listOf("onRouter" to mapOf("id" to id, "location" to "/cards"), "onCallback" to mapOf("id" to id, "key" to "done")),
            events.map { it.first to (it.second as ReadableMap).toHashMap() })
        module.shutdown(id)
        assertTrue(client.isShutdown)

        // An unknown id does nothing.
        module.screen(9.0, "Other")
        // Calls with the unknown id 9.0 leave the client unchanged: screen stays Home and enabled
        // stays true. handleURL returns false and list returns an empty array.
        module.disable(9.0)
        assertEquals(listOf("Home", true, false, 0), listOf(client.screen, client.enabled, module.handleURL(9.0, "amp-key://preview/a"), module.list(9.0).size()))
    }

    @Test
    fun cardViewSendsOnCardChanged() {
        val manager = host.viewManagers.single() as AmplitudeCardEmbedViewManager
        val view = manager.createViewInstance(ThemedReactContext(host.reactContext, module.reactContext))
        // JavaScript gets onCardChanged through the registrationName of the same name.
        assertEquals(mapOf("onCardChanged" to mapOf("registrationName" to "onCardChanged")), manager.getExportedCustomDirectEventTypeConstants())
        manager.setIdentifier(view, "card-1")
        // Setting the same identifier again must not send a second event.
        manager.setIdentifier(view, "card-1")
        assertEquals("onCardChanged", events.single().first)
        assertEquals("card-1", (events.single().second as ReadableMap).at("identifier"))
    }
}
