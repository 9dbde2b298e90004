/*
 * Holds fixed composable lambdas, each created once as a property of this singleton object, so
 * every caller gets the same instance and no new lambda is built when a screen redraws. There are
 * two shapes. Plain `() -> Unit` entries draw a single icon or text. `RowScope.() -> Unit` entries
 * run inside a Row and can lay out an icon, a gap and a label side by side. No entry takes
 * parameters or holds state. What they draw depends only on Spotix colors and on strings resolved
 * through stringResource, plus two literal glyphs.
 */
package app.ixverix.project.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.ixverix.xddsq3v5uk59tqgqvuzeq.R
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.theme.Spotix

// Shared composable contents (icons, labels, button bodies) used by the admin screen.
internal object ComposableSingletonsAdminScreen {
    /**
     * Copy icon at 16.dp. Its contentDescription is null, so accessibility services treat it as
     * decorative, and any slot that needs a spoken label must supply one itself.
     */
    internal val copyIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.ContentCopy, contentDescription = null, modifier = Modifier.size(size = 16.dp), tint = Spotix.mutedForeground)
    }

    /**
     * The RowScope receiver places children left to right in call order: icon, then a 6.dp gap
     * from Spacer.width, then the label. Without the Spacer the icon would touch the text.
     */
    internal val rejectButtonContent: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Filled.Close, contentDescription = null, modifier = Modifier.size(size = 16.dp), tint = Spotix.destructive)
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            text = stringResource(R.string.reject),
            color = Spotix.foreground,
        )
    }

    /**
     * The text is resolved through stringResource during composition, so it follows the current
     * locale and configuration.
     */
    internal val searchUsersLabel: @Composable () -> Unit = {
        Text(text = stringResource(R.string.admin_search_users))
    }

    /**
     * This icon has no size modifier, so it takes Icon's default size, unlike the 16.dp and 18.dp
     * icons elsewhere here.
     */
    internal val searchIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.Search, contentDescription = null, tint = Spotix.mutedForeground)
    }

    /**
     * These are literal characters rather than string resources, so this glyph and the one below
     * look the same in every locale.
     */
    internal val previousPageLabel: @Composable RowScope.() -> Unit = {
        Text(text = "‹")
    }

    internal val nextPageLabel: @Composable RowScope.() -> Unit = {
        Text(text = "›")
    }

    internal val resetTrialButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.user_reset_trial),
            color = Spotix.foreground,
        )
    }

    /**
     * Both the icon and the label use Spotix.destructive, whereas rejectButtonContent colors only
     * its icon that way and its text with Spotix.foreground.
     */
    internal val deleteUserButtonContent: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Filled.Delete, contentDescription = null, modifier = Modifier.size(size = 18.dp), tint = Spotix.destructive)
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            text = stringResource(R.string.admin_delete_user),
            color = Spotix.destructive,
        )
    }

    /**
     * Draws the same content as deleteSignalConfirmLabel and deletePlanConfirmLabel. Each is a
     * separate instance, so editing one leaves the others unchanged.
     */
    internal val deleteUserConfirmLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.delete),
            color = Spotix.destructive,
        )
    }

    internal val deleteUserCancelLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.cancel))
    }

    internal val deleteUserDialogTitle: @Composable () -> Unit = {
        Text(text = stringResource(R.string.admin_delete_user))
    }

    /**
     * The only entry here colored with Spotix.primaryGlow.
     */
    internal val broadcastSendLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.bcast_send),
            color = Spotix.primaryGlow,
        )
    }

    internal val broadcastCancelLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.cancel))
    }

    internal val broadcastDialogTitle: @Composable () -> Unit = {
        Text(text = stringResource(R.string.bcast_section))
    }

    /**
     * Uses Spotix.mutedForeground, like deleteSignalConfirmText and deletePlanConfirmText.
     */
    internal val broadcastConfirmText: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.bcast_confirm),
            color = Spotix.mutedForeground,
        )
    }

    internal val closeTicketLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.sup_close),
            color = Spotix.foreground,
        )
    }

    /**
     * The 22.sp size is in sp units, so this label and plusLabel scale with the user's
     * font-size setting.
     */
    internal val minusLabel: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.minus),
            color = Spotix.foreground,
            fontSize = 22.sp,
        )
    }

    internal val plusLabel: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.plus),
            color = Spotix.foreground,
            fontSize = 22.sp,
        )
    }

    /**
     * Delete icon at 18.dp, the same size as deletePlanIcon. deleteBlockedCountryIcon and
     * deleteTrialCodeIcon draw the same icon at 16.dp.
     */
    internal val deleteSignalIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.Delete, contentDescription = null, modifier = Modifier.size(size = 18.dp), tint = Spotix.destructive)
    }

    internal val deleteSignalConfirmLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.delete),
            color = Spotix.destructive,
        )
    }

    internal val deleteSignalCancelLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.cancel))
    }

    internal val deleteSignalDialogTitle: @Composable () -> Unit = {
        Text(text = stringResource(R.string.delete))
    }

    internal val deleteSignalConfirmText: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.sig_delete_confirm),
            color = Spotix.mutedForeground,
        )
    }

    /**
     * The only cancel label with an explicit color. The other cancel entries leave color
     * unspecified, so Text takes it from LocalContentColor, which the enclosing container
     * provides.
     */
    internal val cancelPlanEditLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.cancel),
            color = Spotix.foreground,
        )
    }

    internal val deletePlanIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.Delete, contentDescription = null, modifier = Modifier.size(size = 18.dp), tint = Spotix.destructive)
    }

    internal val deletePlanConfirmLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.delete),
            color = Spotix.destructive,
        )
    }

    internal val deletePlanCancelLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.cancel))
    }

    internal val deletePlanDialogTitle: @Composable () -> Unit = {
        Text(text = stringResource(R.string.plan_delete))
    }

    internal val deletePlanConfirmText: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.plan_delete_confirm),
            color = Spotix.mutedForeground,
        )
    }

    /**
     * Draws the same text and color as the label part of addTrialCodeButtonContent, but without the
     * icon and spacer.
     */
    internal val addBlockedCountryLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.sys_add),
            color = Spotix.foreground,
        )
    }

    internal val deleteBlockedCountryIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.Delete, contentDescription = null, modifier = Modifier.size(size = 16.dp), tint = Spotix.destructive)
    }

    /**
     * Follows the same icon, 6.dp gap, text order as rejectButtonContent and
     * deleteUserButtonContent, with both parts tinted Spotix.foreground.
     */
    internal val addTrialCodeButtonContent: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Filled.Add, contentDescription = null, modifier = Modifier.size(size = 16.dp), tint = Spotix.foreground)
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            text = stringResource(R.string.sys_add),
            color = Spotix.foreground,
        )
    }

    /**
     * Identical to deleteBlockedCountryIcon: a 16.dp delete icon with no contentDescription, as a
     * separate instance.
     */
    internal val deleteTrialCodeIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.Delete, contentDescription = null, modifier = Modifier.size(size = 16.dp), tint = Spotix.destructive)
    }
}
