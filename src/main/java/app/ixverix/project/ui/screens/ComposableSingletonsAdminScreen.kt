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
    internal val `lambda$2010840348`: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.ContentCopy, contentDescription = null, modifier = Modifier.size(size = 16.dp), tint = Spotix.mutedForeground)
    }

    /**
     * The RowScope receiver places children left to right in call order: icon, then a 6.dp gap
     * from Spacer.width, then the label. Without the Spacer the icon would touch the text.
     */
    internal val `lambda$1968645707`: @Composable RowScope.() -> Unit = {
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
    internal val `lambda$907627330`: @Composable () -> Unit = {
        Text(text = stringResource(R.string.admin_search_users))
    }

    /**
     * This icon has no size modifier, so it takes Icon's default size, unlike the 16.dp and 18.dp
     * icons elsewhere here.
     */
    internal val `lambda$-1571852477`: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.Search, contentDescription = null, tint = Spotix.mutedForeground)
    }

    /**
     * These are literal characters rather than string resources, so this glyph and the one below
     * look the same in every locale.
     */
    internal val `lambda$1806310906`: @Composable RowScope.() -> Unit = {
        Text(text = "‹")
    }

    internal val `lambda$-1665680541`: @Composable RowScope.() -> Unit = {
        Text(text = "›")
    }

    internal val `lambda$-1342108324`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.user_reset_trial),
            color = Spotix.foreground,
        )
    }

    /**
     * Both the icon and the label use Spotix.destructive, whereas lambda$1968645707 colors only
     * its icon that way and its text with Spotix.foreground.
     */
    internal val `lambda$-268262425`: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Filled.Delete, contentDescription = null, modifier = Modifier.size(size = 18.dp), tint = Spotix.destructive)
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            text = stringResource(R.string.admin_delete_user),
            color = Spotix.destructive,
        )
    }

    /**
     * Draws the same content as lambda$-1206863915 and lambda$1109144407. Each is a separate
     * instance, so editing one leaves the others unchanged.
     */
    internal val `lambda$-1236443008`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.delete),
            color = Spotix.destructive,
        )
    }

    internal val `lambda$-709048958`: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.cancel))
    }

    internal val `lambda$1448210055`: @Composable () -> Unit = {
        Text(text = stringResource(R.string.admin_delete_user))
    }

    /**
     * The only entry here colored with Spotix.primaryGlow.
     */
    internal val `lambda$-1563238384`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.bcast_send),
            color = Spotix.primaryGlow,
        )
    }

    internal val `lambda$2146957262`: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.cancel))
    }

    internal val `lambda$-2132429143`: @Composable () -> Unit = {
        Text(text = stringResource(R.string.bcast_section))
    }

    /**
     * Uses Spotix.mutedForeground, like lambda$1774122589 and lambda$-1082198561.
     */
    internal val `lambda$1870152328`: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.bcast_confirm),
            color = Spotix.mutedForeground,
        )
    }

    internal val `lambda$-1702310460`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.sup_close),
            color = Spotix.foreground,
        )
    }

    /**
     * The 22.sp size is in sp units, so this label and lambda$596397274 scale with the user's
     * font-size setting.
     */
    internal val `lambda$93668323`: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.minus),
            color = Spotix.foreground,
            fontSize = 22.sp,
        )
    }

    internal val `lambda$596397274`: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.plus),
            color = Spotix.foreground,
            fontSize = 22.sp,
        )
    }

    /**
     * Delete icon at 18.dp, the same size as lambda$-605715357. lambda$-1558396816 and
     * lambda$203522078 draw the same icon at 16.dp.
     */
    internal val `lambda$569972784`: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.Delete, contentDescription = null, modifier = Modifier.size(size = 18.dp), tint = Spotix.destructive)
    }

    internal val `lambda$-1206863915`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.delete),
            color = Spotix.destructive,
        )
    }

    internal val `lambda$-1187322793`: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.cancel))
    }

    internal val `lambda$1764352028`: @Composable () -> Unit = {
        Text(text = stringResource(R.string.delete))
    }

    internal val `lambda$1774122589`: @Composable () -> Unit = {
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
    internal val `lambda$-1726086874`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.cancel),
            color = Spotix.foreground,
        )
    }

    internal val `lambda$-605715357`: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.Delete, contentDescription = null, modifier = Modifier.size(size = 18.dp), tint = Spotix.destructive)
    }

    internal val `lambda$1109144407`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.delete),
            color = Spotix.destructive,
        )
    }

    internal val `lambda$1757737177`: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.cancel))
    }

    internal val `lambda$740988702`: @Composable () -> Unit = {
        Text(text = stringResource(R.string.plan_delete))
    }

    internal val `lambda$-1082198561`: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.plan_delete_confirm),
            color = Spotix.mutedForeground,
        )
    }

    /**
     * Draws the same text and color as the label part of lambda$1021901468, but without the icon
     * and spacer.
     */
    internal val `lambda$-196378149`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.sys_add),
            color = Spotix.foreground,
        )
    }

    internal val `lambda$-1558396816`: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.Delete, contentDescription = null, modifier = Modifier.size(size = 16.dp), tint = Spotix.destructive)
    }

    /**
     * Follows the same icon, 6.dp gap, text order as lambda$1968645707 and lambda$-268262425, with
     * both parts tinted Spotix.foreground.
     */
    internal val `lambda$1021901468`: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Filled.Add, contentDescription = null, modifier = Modifier.size(size = 16.dp), tint = Spotix.foreground)
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            text = stringResource(R.string.sys_add),
            color = Spotix.foreground,
        )
    }

    /**
     * Identical to lambda$-1558396816: a 16.dp delete icon with no contentDescription, as a
     * separate instance.
     */
    internal val `lambda$203522078`: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.Delete, contentDescription = null, modifier = Modifier.size(size = 16.dp), tint = Spotix.destructive)
    }
}
