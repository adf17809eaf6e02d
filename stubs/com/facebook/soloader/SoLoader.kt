/* Stand-in for SoLoader, whose served build loads native libraries, which this JVM can't: init only notes the call. */
package com.facebook.soloader

import android.content.Context

interface ExternalSoMapping

object SoLoader {
    private var initialized = false

    fun init(context: Context, externalSoMapping: ExternalSoMapping) { initialized = true }
    fun isInitialized() = initialized
}
