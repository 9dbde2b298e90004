/*
 * Holds an empty composable and a themed back arrow as reusable singleton lambdas. The arrow is
 * mirrored in right-to-left layouts.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.theme.Spotix

object ComposableSingletonsExtras {
    /**
     * Passes as a slot that draws nothing.
     */
    val emptyContent: @Composable () -> Unit = {}
    val backIcon: @Composable () -> Unit = {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, null, tint = Spotix.foreground)
        }
}
