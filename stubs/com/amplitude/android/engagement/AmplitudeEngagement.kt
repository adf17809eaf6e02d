/*
 * Stand-in for the engagement SDK's client, which is not served: no server, no UI. It holds what
 * the bridge hands it and answers from that: shown guides with their step (reset moves a shown
 * one); route and runCallback play its UI, which fires the router and the named callbacks.
 */
package com.amplitude.android.engagement

import android.content.Context
import android.content.Intent
import com.amplitude.core.events.BaseEvent
import java.io.Serializable
import unnamed.InitOptions

class AmplitudeEngagement(val context: Context, val apiKey: String, val options: InitOptions, val platformVersion: String) {
    var reactContext: Context? = null
    var userId: String? = null
    var deviceId: String? = null
    var userProperties: Map<String, Any?>? = null
    var screen: String? = null
    var enabled = true
    var isShutdown = false
    var theme: String? = null
    var language: String? = null
    val events = mutableListOf<BaseEvent>()
    val sessionProperties = mutableMapOf<String, Serializable>()
    private val shown = LinkedHashMap<String, Int>()
    private var router: ((String) -> Unit)? = null
    private val callbacks = mutableMapOf<String, () -> Unit>()

    fun boot(userId: String?, deviceId: String?, userProperties: Map<String, Any?>?) {
        this.userId = userId
        this.deviceId = deviceId
        this.userProperties = userProperties
    }

    fun screen(name: String) { screen = name }
    fun forwardEvent(event: BaseEvent) { events += event }
    fun show(key: String, stepIndex: Int) { shown[key] = stepIndex }
    fun reset(key: String, stepIndex: Int) { shown.replace(key, stepIndex) }
    fun list(): Map<String, Int> = shown
    fun closeAll() = shown.clear()
    fun enable() { enabled = true }
    fun disable() { enabled = false }
    fun shutdown() { isShutdown = true }
    fun setRouter(router: (String) -> Unit) { this.router = router }
    fun unsetRouter() { router = null }
    fun addCallback(key: String, callback: () -> Unit) { callbacks[key] = callback }
    fun route(location: String) = router?.invoke(location)
    fun runCallback(key: String) = callbacks[key]?.invoke()
    /** Takes its own preview links, amp-<api key>://preview/... */
    fun handleUrl(intent: Intent) = intent.data?.let { it.scheme == "amp-$apiKey" && it.host == "preview" } == true
    fun setSessionProperty(key: String, value: Serializable) { sessionProperties[key] = value }
    fun setThemeMode(mode: String?) { theme = mode }
    fun updateLanguage(locale: String) { language = locale }
}
