/* Served and stand-in classes under the short names that the app's files use. */
package unnamed

import androidx.core.content.FileProvider
import androidx.startup.Initializer
import com.amplitude.common.Logger
import com.amplitude.core.ServerZone
import com.amplitude.core.events.BaseEvent
import com.facebook.react.ReactHost
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp
import kotlinx.coroutines.CoroutineScope

typealias y05<T> = Initializer<T>
typealias ContentProviderBase = FileProvider
typealias xk8 = ReactHost
typealias pw1 = CoroutineScope
typealias mf0 = BaseEvent
typealias ke = ServerZone
typealias he = Logger.LogMode
typealias dua = ThemedReactContext
typealias zo8 = ReactProp
typealias mm8 = ReactModule
