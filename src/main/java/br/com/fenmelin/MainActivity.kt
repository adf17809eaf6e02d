/*
 * Hosts the React Native screen. Edge-to-edge drawing and a startup marker listener are set up
 * before the base onCreate runs. On older Android, back sends the task to the background, and each
 * new intent replaces the stored one.
 */
package br.com.fenmelin

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import com.facebook.react.bridge.ReactMarker
import unnamed.AppStartup
import unnamed.EdgeToEdge
import unnamed.EdgeToEdgeApi31
import unnamed.ContentPreDrawListener
import unnamed.ListenerConfig
import unnamed.ReactBaseActivity

class MainActivity : ReactBaseActivity() {

  override  fun invokeDefaultOnBackPressed() {

    // Up to Android 11 the task is moved to the back instead of finishing the root activity.
      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
        // A false result means the task was not moved, so normal back handling runs instead.
        if (!moveTaskToBack(false)) {
          super.invokeDefaultOnBackPressed()
        }
      } else {
        super.invokeDefaultOnBackPressed()
    }
  }

  override  fun onCreate(savedInstanceState: Bundle?) {
    val impl: EdgeToEdge =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
              EdgeToEdgeApi31(this)
            } else {
              EdgeToEdge(this)
            }
    impl.enable()
    ReactMarker.addListener(AppStartup.markerListener)

    val contentView: View = findViewById<View>(android.R.id.content)
    contentView
                  .viewTreeObserver
                  .addOnPreDrawListener(ContentPreDrawListener(4, contentView))
    impl.setConfig(ListenerConfig(12))

    // Passing null makes the base class start fresh instead of restoring saved state.
    super.onCreate(null)
  }

  override  fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    // Later getIntent calls then see this intent rather than the launch one.
    setIntent(intent)
  }
}
