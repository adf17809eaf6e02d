/*
 * Stand-in for the Nitro core, which is not served. In the real app Nitro's native side creates a
 * HybridObject and its CxxPart; here nothing native is made. Promise is a result that the caller
 * awaits: async runs its block on a background thread and settles with its value or its error.
 */
package com.jalderix.nitro.core

import com.facebook.jni.HybridData
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionException

abstract class HybridObject {
    abstract fun createCxxPart(): CxxPart

    abstract class CxxPart(val javaPart: HybridObject) {
        abstract fun initHybrid(): HybridData
    }
}

class Promise<T> private constructor(private val future: CompletableFuture<T>) {
    constructor() : this(CompletableFuture())

    fun resolve(result: T) { future.complete(result) }

    /** The result; throws the error that rejected the promise. */
    fun await(): T = try { future.join() } catch (e: CompletionException) { throw e.cause ?: e }

    companion object {
        fun <T> async(block: () -> T) = Promise(CompletableFuture.supplyAsync(block))
    }
}
