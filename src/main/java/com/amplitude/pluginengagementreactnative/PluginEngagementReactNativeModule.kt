/*
 * Bridges JavaScript calls to native engagement clients, keeping each client in a registry under a
 * numeric id that every other call must pass back. A JavaScript caller first calls newInstance. If
 * a client already exists for that API key, it gets the existing id back. Otherwise the options
 * map is converted and creation is launched on the module's scope. createInstance builds the
 * client, takes the next id under a lock and stores the client with its key. Every later method
 * looks up the client by id and runs a task with runBlocking. An unknown id makes the call do
 * nothing, return false or return an empty array.
 */
package com.amplitude.pluginengagementreactnative

import android.content.Intent
import android.net.Uri
import android.util.Log

import com.amplitude.common.Logger.LogMode
import com.amplitude.core.ServerZone
import com.amplitude.core.events.BaseEvent

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableArray
import com.facebook.react.module.annotations.ReactModule

import java.io.Serializable
import java.io.UnsupportedEncodingException
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentHashMap

import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import org.json.JSONTokener

import unnamed.AddCallbackTask
import unnamed.BootOrCreateTask
import unnamed.ClientCommandTask
import unnamed.ClientValueTask
import unnamed.DisplayTask
import unnamed.EngagementClientFactory
import unnamed.EngagementInstance
import unnamed.GuideOrRouterTask
import unnamed.InitOptions
import unnamed.SessionPropertyTask

/**
 * The annotation and getName both use NAME, so the registered name and the reported name cannot
 * drift apart.
 */
@ReactModule(name = PluginEngagementReactNativeModule.NAME)
class PluginEngagementReactNativeModule(val reactContext: ReactApplicationContext) :
    NativePluginEngagementReactNativeSpec(reactContext) {

    /**
     * Ids are Doubles because every bridge method receives the id as a Double. This counter only
     * grows, so an id is never handed out twice.
     */
    private var nextId = 0.0

    /**
     * A concurrent map because the bridge methods read it without taking the lock that
     * createInstance holds while writing.
     */
    private var instances = ConcurrentHashMap<Double, EngagementInstance>()

    /**
     * Built once when the module is created; in this class only newInstance uses it.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO)

    /**
     * Unknown or unparsable serverZone and logLevel values fall back to ServerZone.US and
     * LogMode.WARN instead of throwing. logLevel is uppercased before matching, so "debug" and
     * "DEBUG" pick the same constant, while serverZone must match exactly.
     */
    private fun buildInitOptions(options: ReadableMap?): InitOptions {
        val serverZone = options?.getString("serverZone")
            ?.let { runCatching { ServerZone.valueOf(it) }.getOrNull() }
            ?: ServerZone.US
        val logLevel = options?.getString("logLevel")
            ?.let { runCatching { LogMode.valueOf(it.uppercase()) }.getOrNull() }
            ?: LogMode.WARN
        // Optional keys are read only when present, so an absent key leaves the value null.
        val locale = options?.takeIf { it.hasKey("locale") }?.getString("locale")
        val ignoreAnalyticsAutomaticScreenTracking = options?.takeIf { it.hasKey("ignoreAnalyticsAutomaticScreenTracking") }
            ?.getBoolean("ignoreAnalyticsAutomaticScreenTracking")
        val serverUrl = options?.takeIf { it.hasKey("serverUrl") }?.getString("serverUrl")
        val cdnUrl = options?.takeIf { it.hasKey("cdnUrl") }?.getString("cdnUrl")
        val mediaUrl = options?.takeIf { it.hasKey("mediaUrl") }?.getString("mediaUrl")
        val autoRefreshInterval = options?.takeIf { it.hasKey("autoRefreshInterval") }
            ?.getInt("autoRefreshInterval")
        // Fields that may be null go straight to the constructor. The three below are applied with
        // copy only when supplied, so otherwise they keep the constructor's defaults.
        var initOptions = InitOptions(
            serverZone = serverZone,
            serverUrl = serverUrl,
            cdnUrl = cdnUrl,
            mediaUrl = mediaUrl,
            logLevel = logLevel,
        )
        if (locale != null) {
            initOptions = initOptions.copy(locale = locale)
        }
        if (ignoreAnalyticsAutomaticScreenTracking != null) {
            initOptions = initOptions.copy(
                ignoreAnalyticsAutomaticScreenTracking = ignoreAnalyticsAutomaticScreenTracking,
            )
        }
        if (autoRefreshInterval != null) {
            initOptions = initOptions.copy(autoRefreshInterval = autoRefreshInterval)
        }
        return initOptions
    }

    @Throws(UnsupportedEncodingException::class, InterruptedException::class)
    fun createInstance(apiKey: String?, initOptions: InitOptions?, platformVersion: String?): Double {
        // The lock makes the key lookup, the read, increment and store of nextId and the map insert
        // one step, so two concurrent creations cannot receive the same id or build two clients
        // for one key.
        synchronized(this) {
            instances.entries.firstOrNull { it.value.apiKey == apiKey }?.let { return it.key }
            Log.d(TAG, "newInstance initOptions=$initOptions")
            val client = EngagementClientFactory.create(reactContext, apiKey, initOptions, platformVersion)
            runBlocking(EmptyCoroutineContext, ClientValueTask(client, this, null, 4))

            // With two instances already created nextId is 2.0, so this call returns 3.0. The
            // first instance gets 1.0.
            val id = nextId + 1.0
            nextId = id
            Log.d(TAG, "newInstance id=$id")
            // The API key is kept next to the client so newInstance can find an existing instance
            // by key.
            instances[id] = EngagementInstance(apiKey, client)
            return id
        }
    }

    override fun addCallback(id: Double, key: String) {
        // This early return appears in each dispatch method: an id missing from the registry turns
        // the call into a silent no-op.
        val client = instances[id]?.client ?: return
        runBlocking(EmptyCoroutineContext, AddCallbackTask(client, key, id, this, null))
    }

    override fun boot(
        id: Double,
        userId: String?,
        deviceId: String?,
        userProperties: ReadableMap?,
    ) {
        val client = instances[id]?.client ?: return
        runBlocking(EmptyCoroutineContext, BootOrCreateTask(userId, deviceId, userProperties, client, this, null, 1))
    }

    override fun closeAll(id: Double) {
        val client = instances[id]?.client ?: return
        runBlocking(EmptyCoroutineContext, ClientCommandTask(client, null, 0))
    }

    override fun disable(id: Double) {
        val client = instances[id]?.client ?: return
        runBlocking(EmptyCoroutineContext, ClientCommandTask(client, null, 1))
    }

    override fun enable(id: Double) {
        val client = instances[id]?.client ?: return
        runBlocking(EmptyCoroutineContext, ClientCommandTask(client, null, 2))
    }

    override fun forwardEvent(id: Double, event: ReadableMap) {
        val client = instances[id]?.client ?: return
        // An event without event_type yields null and is dropped below without logging.
        val ampEvent = event.getString("event_type")?.let { eventType ->
            BaseEvent().apply {
                this.eventType = eventType
                // JavaScript numbers arrive as doubles, so an event_id of 42.0 becomes 42L. An
                // absent or explicit null id stays null.
                eventId = if (event.hasKey("event_id") && !event.isNull("event_id")) {
                    event.getDouble("event_id").toLong()
                } else {
                    null
                }
                platform = event.getString("platform")
                osName = event.getString("os_name")
                osVersion = event.getString("os_version")
                // Each nested map is copied into a LinkedHashMap; an absent map leaves the
                // property null.
                eventProperties = event.getMap("event_properties")?.toHashMap()?.let { LinkedHashMap(it) }
                groupProperties = event.getMap("group_properties")?.toHashMap()?.let { LinkedHashMap(it) }
                groups = event.getMap("groups")?.toHashMap()?.let { LinkedHashMap(it) }
                userProperties = event.getMap("user_properties")?.toHashMap()?.let { LinkedHashMap(it) }
            }
        }
        if (ampEvent != null) {
            Log.d(TAG, "forwardEvent: $ampEvent")
            runBlocking(EmptyCoroutineContext, ClientValueTask(client, ampEvent, null, 5))
        }
    }

    override fun getName(): String = NAME

    override fun handleURL(id: Double, url: String): Boolean {
        val client = instances[id]?.client ?: return false
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // The cast requires the task's result from runBlocking to be a Boolean.
        return runBlocking(EmptyCoroutineContext, ClientValueTask(client, intent, null, 6)) as Boolean
    }

    override fun list(id: Double): WritableArray {
        // Created before the lookup so an unknown id still returns an empty array. The same array
        // is handed to the task and returned afterwards.
        val result = Arguments.createArray()
        val client = instances[id]?.client ?: return result
        runBlocking(EmptyCoroutineContext, ClientValueTask(client, result, null, 7))
        return result
    }

    override fun newInstance(apiKey: String, options: ReadableMap?, promise: Promise) {
        // Scans every entry for a matching API key, so repeat calls with one key resolve to the
        // same id and do not build a second client.
        val existingId = instances.entries.firstOrNull { it.value.apiKey == apiKey }?.key
        if (existingId != null) {
            promise.resolve(existingId)
            return
        }
        val initOptions = buildInitOptions(options)
        val platformVersion = options?.getString("platformVersion").orEmpty()
        // The promise is handed on with the module and the options instead of being resolved here.
        scope.launch(block = BootOrCreateTask(promise, this, apiKey, initOptions, platformVersion, null, 2))
    }

    override fun reset(id: Double, key: String, stepIndex: Double) {
        val client = instances[id]?.client ?: return
        // Same arguments as show, differing only in the trailing selector, 0 here and 1 there.
        runBlocking(EmptyCoroutineContext, GuideOrRouterTask(client, key, stepIndex, null, 0))
    }

    override fun screen(id: Double, screenName: String) {
        val client = instances[id]?.client ?: return
        runBlocking(EmptyCoroutineContext, DisplayTask(client, screenName, null, 0))
    }

    override fun setRouter(id: Double) {
        val client = instances[id]?.client ?: return
        runBlocking(EmptyCoroutineContext, GuideOrRouterTask(client, id, this, null))
    }

    override fun setSessionProperty(id: Double, key: String, value: String) {
        val client = instances[id]?.client ?: return
        // value is a Json value, so we need to parse it
        val parsedValue: Serializable? = try {
            // The value must be one JSON scalar: "\"dark\"" gives a String, "true" a Boolean and
            // "3.5" a Number. Objects, arrays, JSON null and unquoted text, which the tokener
            // reads as a String, fall to null, and malformed text throws and is caught.
            when (val parsed = JSONTokener(value).nextValue()) {
                is String -> parsed.takeIf { value.trimStart().startsWith('"') }
                is Boolean -> parsed
                is Number -> parsed
                else -> null
            }
        } catch (_: Exception) {
            null
        }
        // Rejected values are only logged. The JavaScript caller gets no error.
        if (parsedValue == null) {
            Log.e(TAG, "Invalid session property value for key $key")
            return
        }
        runBlocking(EmptyCoroutineContext, SessionPropertyTask(client, key, parsedValue, null, 9))
    }

    override fun setThemeMode(id: Double, themeMode: String?) {
        val client = instances[id]?.client ?: return
        runBlocking(EmptyCoroutineContext, DisplayTask(themeMode, client, null))
    }

    override fun show(id: Double, key: String, stepIndex: Double) {
        val client = instances[id]?.client ?: return
        runBlocking(EmptyCoroutineContext, GuideOrRouterTask(client, key, stepIndex, null, 1))
    }

    override fun shutdown(id: Double) {
        val client = instances[id]?.client ?: return
        runBlocking(EmptyCoroutineContext, ClientCommandTask(client, null, 3))
    }

    override fun unsetRouter(id: Double) {
        val client = instances[id]?.client ?: return
        runBlocking(EmptyCoroutineContext, ClientCommandTask(client, null, 4))
    }

    override fun updateLanguage(id: Double, locale: String) {
        val client = instances[id]?.client ?: return
        runBlocking(EmptyCoroutineContext, DisplayTask(client, locale, null, 2))
    }

    companion object {

        /**
         * The bridge name; TAG below only labels log lines.
         */
        const val NAME = "PluginEngagementReactNative"

        private const val TAG = "PluginEngagementReactNativeModule"
    }
}
