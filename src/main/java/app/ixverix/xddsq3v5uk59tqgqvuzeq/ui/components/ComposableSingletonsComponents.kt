/*
 * Stores ready-made composable lambdas for icons, a retry label and a city image as values of a
 * singleton. Each lambda is created once, so callers pass the same instance into composable slots
 * instead of building a new lambda on every recomposition. The icons differ only in vector, size
 * and tint, using Spotix theme colours or white. Their content descriptions are null, which marks
 * them as decorative.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.ixverix.xddsq3v5uk59tqgqvuzeq.R
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.theme.Spotix

object ComposableSingletonsComponents {
    /**
     * At 18 dp with a muted tint, it is one step smaller and dimmer than refreshIcon below.
     */
    val mutedRefreshIcon: @Composable () -> Unit = {
            Icon(Icons.Filled.Refresh, null, Modifier.size(18.dp), tint = Spotix.mutedForeground)
        }
    val sendIcon: @Composable () -> Unit = {
            Icon(Icons.Filled.Send, null, Modifier.size(19.dp), tint = Color.White)
        }
    val copyIcon: @Composable () -> Unit = {
            Icon(Icons.Filled.ContentCopy, null, Modifier.size(19.dp), tint = Spotix.foreground)
        }
    val refreshIcon: @Composable () -> Unit = {
            Icon(Icons.Filled.Refresh, null, Modifier.size(19.dp), tint = Spotix.primaryGlow)
        }
    val deleteIcon: @Composable () -> Unit = {
            Icon(Icons.Filled.Delete, null, Modifier.size(19.dp), tint = Color.White)
        }
    /**
     * The RowScope receiver lets it serve as the content of Row-scoped slots, such as a Button's.
     */
    val retryLabel: @Composable RowScope.() -> Unit = {
            Text(stringResource(R.string.retry))
        }
    /**
     * Takes a drawable resource id. Crop fills the bounds, and CenterEnd keeps the right side in
     * view when the image is trimmed.
     */
    val cityImage: @Composable (Int) -> Unit = { res: Int
            ->
            Image(painterResource(res), null, Modifier.fillMaxSize(), alignment = Alignment.CenterEnd, contentScale = ContentScale.Crop)
        }
}
