/*
 * Holds fixed pieces of settings UI as composable lambdas, each stored once in a val of this
 * object so that every use passes the same lambda instance. The receiver type of each lambda
 * decides where it can be placed: RowScope in a Row-scoped slot, ColumnScope in a Column-scoped
 * slot, LazyItemScope inside a lazy list item, and no receiver in any composable slot. All text
 * and colors come from string resources and Spotix tokens, except where a literal is used.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.ixverix.xddsq3v5uk59tqgqvuzeq.R
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.SectionTitle
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.theme.Spotix

internal object ComposableSingletonsSettingsScreen {
    val cancelButtonLabel: @Composable RowScope.() -> Unit = { Text(text = stringResource(id = R.string.cancel), color = Spotix.mutedForeground) }

    /**
     * The color is a fixed ARGB literal rather than a Spotix token, so this label does not change
     * with the theme.
     */
    val deleteButtonLabel: @Composable RowScope.() -> Unit = { Text(text = stringResource(id = R.string.delete), color = Color(0xFFE5484D)) }

    /**
     * The ColumnScope receiver is not used for layout; the content is a single Row.
     */
    val upgradeCardContent: @Composable ColumnScope.() -> Unit = {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Both icons pass a null contentDescription, so accessibility services skip them and
            // the two Text lines carry the meaning.
            Icon(Icons.Filled.WorkspacePremium, contentDescription = null, modifier = Modifier.size(28.dp), tint = Spotix.accent)
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives this text column all the width left after the icons and spacer,
            // which keeps the trailing arrow against the row's end.
            Column(Modifier.weight(1f)) {
                Text(stringResource(R.string.upgrade_plan), color = Spotix.foreground, fontWeight = FontWeight.Bold)
                Text(stringResource(R.string.upgrade_card_body), color = Spotix.mutedForeground, fontSize = 12.sp)
            }
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, tint = Spotix.mutedForeground)
        }
    }

    /**
     * These four section headers share widthIn(max = 720.dp), so on wide screens their width is
     * capped at 720 dp instead of spanning the list.
     */
    val colorThemeTitleItem: @Composable LazyItemScope.() -> Unit = {
        SectionTitle(stringResource(R.string.color_theme), modifier = Modifier.widthIn(max = 720.dp))
    }

    val notificationsTitleItem: @Composable LazyItemScope.() -> Unit = {
        SectionTitle(stringResource(R.string.notifications), modifier = Modifier.widthIn(max = 720.dp))
    }

    val securityTitleItem: @Composable LazyItemScope.() -> Unit = {
        SectionTitle(stringResource(R.string.security), modifier = Modifier.widthIn(max = 720.dp))
    }

    val supportTitleItem: @Composable LazyItemScope.() -> Unit = {
        SectionTitle(stringResource(R.string.support), modifier = Modifier.widthIn(max = 720.dp))
    }

    val footerItem: @Composable LazyItemScope.() -> Unit = {
        Text(
            "Sample App \u00B7 sample.example",
            style = MaterialTheme.typography.labelSmall,
            color = Spotix.mutedForeground,
            modifier = Modifier.padding(top = 8.dp),
        )
    }

    val deleteAccountTitle: @Composable () -> Unit = {
        Text(
            stringResource(R.string.delete_account),
            color = Spotix.foreground,
        )
    }
}
