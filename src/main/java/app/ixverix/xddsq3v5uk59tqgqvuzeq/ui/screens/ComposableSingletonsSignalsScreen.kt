/*
 * Keeps fixed composable lambdas as values of a single object, so each is built once and the same
 * instance is handed over wherever a button row or list item needs it. The RowScope lambdas fill
 * button rows with an optional icon, a spacer and a label, while the LazyItemScope lambdas draw
 * the loading and empty states of a list. All text is read through stringResource and all colors
 * come from Spotix, both at composition time. None of them hold state, so they can be used in any
 * order.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.ShowChart
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.ixverix.xddsq3v5uk59tqgqvuzeq.R
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.EmptyBlock
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.theme.Spotix

/**
 * Shared composable lambdas used by [SignalsScreen] as button contents
 * and lazy-list items.
 */
internal object ComposableSingletonsSignalsScreen {
    // Common button-row content (Icon + Spacer + Text).
    val selectWordContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.CheckCircle, null, Modifier.size(14.dp), tint = Spotix.foreground)
        Spacer(Modifier.width(4.dp))
        Text(
            text = stringResource(R.string.select_word),
            color = Spotix.foreground,
            fontSize = 11.sp,
        )
    }

    /**
     * Text only, with no icon or spacer, so any spacing around the label comes from the row that
     * hosts it.
     */
    val selectAllContent: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.select_all),
            color = Spotix.foreground,
            fontSize = 11.sp,
        )
    }

    /**
     * Uses Spotix.mutedForeground, while the other button labels here use Spotix.foreground.
     */
    val cancelContent: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.cancel_word),
            color = Spotix.mutedForeground,
            fontSize = 11.sp,
        )
    }

    /**
     * Follows the same 14dp icon, 4dp spacer and 11sp label layout as selectWordContent, so these
     * buttons match in size.
     */
    val fullscreenContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.Fullscreen, null, Modifier.size(14.dp), tint = Spotix.foreground)
        Spacer(Modifier.width(4.dp))
        Text(
            text = stringResource(R.string.fullscreen_word),
            color = Spotix.foreground,
            fontSize = 11.sp,
        )
    }

    // Lazy-list items shown while signals are loading or when there are none.
    val loadingSignalsItem: @Composable LazyItemScope.() -> Unit = {
        Column(
            Modifier
                .fillMaxWidth()
                .padding(vertical = 56.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The null content description means accessibility services skip the icon; the text
            // below carries the meaning.
            Icon(Icons.Filled.ShowChart, null, tint = Spotix.primaryGlow, modifier = Modifier.size(36.dp))
            // Puts a 12dp gap between the 36dp icon and the loading text inside the 56dp vertical
            // padding.
            Spacer(Modifier.height(12.dp))
            // No fontSize is given, so this text uses the default size rather than the 11sp of the
            // button labels.
            Text(stringResource(R.string.loading_signals), color = Spotix.mutedForeground)
        }
    }

    /**
     * The layout of the empty state comes entirely from EmptyBlock; this lambda only supplies its
     * title and body strings.
     */
    val emptySignalsItem: @Composable LazyItemScope.() -> Unit = {
        EmptyBlock(
            title = stringResource(R.string.no_signals),
            body = stringResource(R.string.no_signals_body),
        )
    }

    /**
     * Only the label is defined here, in Spotix.primaryGlow; the click action belongs to the
     * button that hosts this row.
     */
    val loadMoreContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.load_more), color = Spotix.primaryGlow)
    }

    // Copy-signal button content.
    val copySignalContent: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.Filled.ContentCopy, null,
            tint = Spotix.primaryGlow, modifier = Modifier.size(18.dp),
        )
        Spacer(Modifier.width(8.dp))
        Text(stringResource(R.string.copy_signal), color = Spotix.foreground)
    }
}
