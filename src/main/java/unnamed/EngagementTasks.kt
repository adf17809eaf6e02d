/*
 * The engagement client's options, its builder, and the bridge's calls to it, run with runBlocking
 * or launch; the trailing int picks the call. What the client fires reaches JavaScript through
 * the module's React context.
 */
package unnamed

import android.content.Context
import android.content.Intent
import com.amplitude.android.engagement.AmplitudeEngagement
import com.amplitude.common.Logger.LogMode
import com.amplitude.core.ServerZone
import com.amplitude.core.events.BaseEvent
import com.amplitude.pluginengagementreactnative.PluginEngagementReactNativeModule
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableArray
import java.io.Serializable
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * These defaults apply to each field left out, and to the whole object when the factory gets null
 * options.
 */
data class InitOptions(
    val serverZone: ServerZone = ServerZone.US,
    val serverUrl: String? = null,
    val cdnUrl: String? = null,
    val mediaUrl: String? = null,
    val logLevel: LogMode = LogMode.WARN,
    val locale: String? = null,
    val ignoreAnalyticsAutomaticScreenTracking: Boolean = false,
    val autoRefreshInterval: Int? = null,
)

/** A client with the API key that it was made for. */
class EngagementInstance(val apiKey: String?, val client: AmplitudeEngagement)

/**
 * A null apiKey or platformVersion becomes an empty string, and null options become InitOptions().
 */
object EngagementClientFactory {
    fun create(context: Context, apiKey: String?, options: InitOptions?, platformVersion: String?) =
        AmplitudeEngagement(context, apiKey.orEmpty(), options ?: InitOptions(), platformVersion.orEmpty())
}

/**
 * The payload holds the id plus one named string. For example, emit("onRouter", 1.0, "location",
 * "/cards") sends {id: 1.0, location: "/cards"}.
 */
private fun PluginEngagementReactNativeModule.emit(event: String, id: Double, key: String, value: String) =
    reactContext.emitDeviceEvent(event, Arguments.createMap().apply {
        putDouble("id", id)
        putString(key, value)
    })

/** 4: hand the module's React context to the client; 5: forwardEvent; 6: handleURL; 7: list. */
class ClientValueTask(private val client: AmplitudeEngagement, private val value: Any, completion: Continuation<*>?, private val call: Int) :
    suspend (CoroutineScope) -> Any? {
    // The type of value depends on call: the module for 4, a BaseEvent for 5, an Intent for 6, and
    // a WritableArray otherwise. A wrong pairing throws ClassCastException. Any call other than 4,
    // 5 or 6 runs list.
    override suspend fun invoke(scope: CoroutineScope): Any? {
        when (call) {
            4 -> client.reactContext = (value as PluginEngagementReactNativeModule).reactContext
            5 -> client.forwardEvent(value as BaseEvent)
            // Only handleUrl's result is returned. Every other case returns Unit.
            6 -> return client.handleUrl(value as Intent)
            else -> client.list().forEach { (key, step) ->
                (value as WritableArray).pushMap(Arguments.createMap().apply {
                    putString("key", key)
                    // The step number is sent as a double, the number type JavaScript reads.
                    putDouble("stepIndex", step.toDouble())
                })
            }
        }
        return Unit
    }
}

/** 1: boot (userId, deviceId, userProperties, client); 2: create the instance (promise, module, apiKey, options, platformVersion). */
class BootOrCreateTask(
    private val a: Any?, private val b: Any?, private val c: Any?, private val d: Any?, private val e: Any?,
    completion: Continuation<*>?, private val call: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Call 1 boots with d as the client. userProperties is turned into a HashMap, and null
        // stays null. Any other call value creates an instance.
        if (call == 1) return (d as AmplitudeEngagement).boot(a as String?, b as String?, (c as ReadableMap?)?.toHashMap())
        // A failure in the casts or in createInstance rejects the promise with E_NEW_INSTANCE
        // instead of throwing out of the task.
        try {
            (a as Promise).resolve((b as PluginEngagementReactNativeModule).createInstance(c as String, d as InitOptions, e as String))
        } catch (error: Exception) {
            (a as Promise).reject("E_NEW_INSTANCE", error)
        }
    }
}

class SessionPropertyTask(
    private val client: AmplitudeEngagement, private val key: String, private val value: Serializable,
    completion: Continuation<*>?, call: Int,
) : suspend (CoroutineScope) -> Unit {
    /**
     * value must be Serializable. For example, the test's "true" and "3.5" reach the client as
     * true and 3.5.
     */
    override suspend fun invoke(scope: CoroutineScope) = client.setSessionProperty(key, value)
}

/** 0: reset (key, stepIndex); 1: show (key, stepIndex); 2, by default: setRouter (id, module). */
class GuideOrRouterTask(private val client: AmplitudeEngagement, private val a: Any, private val b: Any, completion: Continuation<*>?, private val call: Int = 2) :
    suspend (CoroutineScope) -> Unit {
    /**
     * The meanings of a and b depend on call. For the router, a is the instance id, which each
     * onRouter event carries back to JavaScript. For show and reset, the step is cut with toInt,
     * so 1.9 becomes 1.
     */
    override suspend fun invoke(scope: CoroutineScope) = when (call) {
        0 -> client.reset(a as String, (b as Double).toInt())
        1 -> client.show(a as String, (b as Double).toInt())
        else -> client.setRouter { (b as PluginEngagementReactNativeModule).emit("onRouter", a as Double, "location", it) }
    }
}

/** 0: screen (client, name); 1, by default: setThemeMode (mode, client); 2: updateLanguage (client, locale). */
class DisplayTask(private val a: Any?, private val b: Any?, completion: Continuation<*>?, private val call: Int = 1) :
    suspend (CoroutineScope) -> Unit {
    /**
     * The argument order is not the same in each case: setThemeMode takes the mode first and the
     * client second, while the other two take the client first.
     */
    override suspend fun invoke(scope: CoroutineScope) = when (call) {
        0 -> (a as AmplitudeEngagement).screen(b as String)
        1 -> (b as AmplitudeEngagement).setThemeMode(a as String?)
        else -> (a as AmplitudeEngagement).updateLanguage(b as String)
    }
}

/** 0: closeAll; 1: disable; 2: enable; 3: shutdown; 4: unsetRouter. */
class ClientCommandTask(private val client: AmplitudeEngagement, completion: Continuation<*>?, private val call: Int) :
    suspend (CoroutineScope) -> Unit {
    /**
     * Any call value above 3 unsets the router.
     */
    override suspend fun invoke(scope: CoroutineScope) = when (call) {
        0 -> client.closeAll()
        1 -> client.disable()
        2 -> client.enable()
        3 -> client.shutdown()
        else -> client.unsetRouter()
    }
}

class AddCallbackTask(
    private val client: AmplitudeEngagement, private val key: String, private val id: Double,
    private val module: PluginEngagementReactNativeModule, completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Each call registers another callback. When the client runs it, onCallback is sent with the
     * id and the key.
     */
    override suspend fun invoke(scope: CoroutineScope) = client.addCallback(key) { module.emit("onCallback", id, "key", key) }
}
