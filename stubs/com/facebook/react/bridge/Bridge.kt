/*
 * Stand-in for React Native's bridge, whose native maps can't load on this JVM. The caller plays
 * JavaScript: it builds the maps, settles Promises, and reads the events sent to it in deviceEvents.
 */
package com.facebook.react.bridge

import android.content.Context
import android.content.ContextWrapper
import java.util.concurrent.CopyOnWriteArraySet

open class ReactContext(base: Context) : ContextWrapper(base) {
    val deviceEvents = mutableListOf<Pair<String, Any?>>()

    /**
     * This only records the event in deviceEvents, whereas React Native sends it to JavaScript
     * listeners through the device event emitter.
     */
    open fun emitDeviceEvent(eventName: String, data: Any?) { deviceEvents += eventName to data }
}

class ReactApplicationContext(base: Context) : ReactContext(base)

interface NativeModule {
    fun getName(): String
}

abstract class ReactContextBaseJavaModule(val reactApplicationContext: ReactApplicationContext) : NativeModule

interface Promise {
    fun resolve(value: Any?)
    fun reject(code: String, throwable: Throwable)
}

open class ReadableMap {
    protected val values = HashMap<String, Any?>()

    fun hasKey(name: String) = values.containsKey(name)
    fun isNull(name: String) = values[name] == null
    fun getString(name: String) = values[name] as String?
    fun getBoolean(name: String) = values[name] as Boolean
    fun getInt(name: String) = (values[name] as Number).toInt()
    fun getDouble(name: String) = (values[name] as Number).toDouble()
    fun getMap(name: String) = values[name] as ReadableMap?
    fun toHashMap(): HashMap<String, Any?> = HashMap(values.mapValues { (it.value as? ReadableMap)?.toHashMap() ?: it.value })
}

class WritableMap : ReadableMap() {
    fun putString(name: String, value: String?) { values[name] = value }
    fun putDouble(name: String, value: Double) { values[name] = value }
    fun putMap(name: String, value: ReadableMap?) { values[name] = value }
}

class WritableArray {
    private val values = ArrayList<ReadableMap?>()

    fun pushMap(map: ReadableMap?) { values += map }
    fun size() = values.size
    fun getMap(index: Int) = values[index]
}

object Arguments {
    fun createMap() = WritableMap()
    fun createArray() = WritableArray()
}

enum class ReactMarkerConstants { CONTENT_APPEARED }

object ReactMarker {
    fun interface MarkerListener {
        fun logMarker(name: ReactMarkerConstants, tag: String?)
    }

    private val listeners = CopyOnWriteArraySet<MarkerListener>()

    fun addListener(listener: MarkerListener) = listeners.add(listener)
    fun logMarker(name: ReactMarkerConstants, tag: String?) = listeners.forEach { it.logMarker(name, tag) }
}
