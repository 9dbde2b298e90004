/*
 * Holds three fixed composable lambdas, each drawing one filled Material icon tinted with
 * Spotix.foreground and no content description, so screens can pass them as ready-made icon slots.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Headphones
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.theme.Spotix

object MainScreenComposables {
    val menuIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Menu, contentDescription = null, tint = Spotix.foreground)
    }

    /**
     * Unlike the other two, this lambda has a BoxScope receiver, so it can only be invoked from
     * within a Box content scope or passed to a slot typed that way.
     */
    val notificationsIcon: @Composable BoxScope.() -> Unit = {
        Icon(Icons.Filled.Notifications, contentDescription = null, tint = Spotix.foreground)
    }

    val headphonesIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Headphones, contentDescription = null, tint = Spotix.foreground)
    }
}
