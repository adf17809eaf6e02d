/* MainActivity's set-up: edge-to-edge drawing, and the first draw held until React's content appears. */
package unnamed

import android.app.Activity
import android.view.View
import android.view.ViewTreeObserver
import androidx.core.view.WindowCompat
import com.facebook.react.bridge.ReactMarker
import com.facebook.react.bridge.ReactMarkerConstants

data class ListenerConfig(val flags: Int)

open class EdgeToEdge(protected val activity: Activity) {
    var config: ListenerConfig? = null
        private set

    /**
     * Turning off decor fitting lets the content draw behind the system bars. The API 31 subclass
     * calls the Window method directly instead of WindowCompat.
     */
    open fun enable() = WindowCompat.setDecorFitsSystemWindows(activity.window, false)

    fun setConfig(config: ListenerConfig) {
        this.config = config
    }
}

class EdgeToEdgeApi31(activity: Activity) : EdgeToEdge(activity) {
    override fun enable() = activity.window.setDecorFitsSystemWindows(false)
}

object AppStartup {
    /**
     * Volatile makes sure the pre-draw check sees the value that the marker listener writes.
     */
    @Volatile
    var contentAppeared = false

    val markerListener = ReactMarker.MarkerListener { name, _ ->
        if (name == ReactMarkerConstants.CONTENT_APPEARED) contentAppeared = true
    }
}

class ContentPreDrawListener(private val kind: Int, private val contentView: View) : ViewTreeObserver.OnPreDrawListener {
    override fun onPreDraw(): Boolean {
        // Returning false cancels this frame, so the screen stays blank until React reports that
        // content has appeared.
        if (!AppStartup.contentAppeared) return false
        // The listener removes itself after the first allowed draw, so later frames are not
        // checked.
        contentView.viewTreeObserver.removeOnPreDrawListener(this)
        return true
    }
}
