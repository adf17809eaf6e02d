/* The engagement bridge's coroutine calls: runBlocking (p), and launch with defaults for nulls (l). */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

object fq2 {
    val a = Dispatchers.IO
}

object ob6 {
    val a = EmptyCoroutineContext
}

object mhc {
    fun a(context: CoroutineContext) = CoroutineScope(context)
}

object ncd {
    fun <T> p(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T = runBlocking(context, block)

    /** mask names the arguments left to their defaults, as the compiler's default stubs do. */
    fun l(scope: CoroutineScope, context: CoroutineContext?, start: CoroutineStart?, block: suspend CoroutineScope.() -> Unit, mask: Int) =
        scope.launch(context ?: EmptyCoroutineContext, start ?: CoroutineStart.DEFAULT, block)
}
