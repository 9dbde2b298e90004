/*
 * The app's start: hosts AppNavigation in AppTheme and hands each incoming auth deep link
 * (spotix://auth, spotix://reset-password), at launch and while running, to it once. The app lock
 * is held at a fresh start and on coming back from the background, when it is on.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.fragment.app.FragmentActivity
import app.ixverix.client.ui.navigation.AppNavigation
import app.ixverix.xddsq3v5uk59tqgqvuzeq.security.AppLock
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.theme.AppTheme

class MainActivity : FragmentActivity() {
    private var deepLink by mutableStateOf<Uri?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            deepLink = intent?.data
            AppLock.lockIfEnabled(this)
        }
        setContent {
            AppTheme {
                AppNavigation(deepLink = deepLink, onDeepLinkHandled = { deepLink = null })
            }
        }
    }

    // Coming back from the background holds the lock again.
    override fun onRestart() {
        super.onRestart()
        AppLock.lockIfEnabled(this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        intent.data?.let { deepLink = it }
    }
}
