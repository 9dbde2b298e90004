/*
 * Holds fixed composable lambdas for the panel screens' icons, field labels and button bodies.
 * They are created once inside an object, so every screen passes the same lambda instance instead
 * of building a new one on each recomposition. Button bodies take a RowScope receiver to fit a
 * Button's content slot, while labels, placeholders and icons are plain slots. Text is read with
 * stringResource during composition.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.ixverix.xddsq3v5uk59tqgqvuzeq.R
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.theme.Spotix

// Shared composable content used by the panel screens.
internal object ComposableSingletonsPanels {
    /**
     * A null content description marks the icon as decorative, so accessibility services skip it;
     * it is pinned at 20dp and tinted pink.
     */
    val deleteIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Delete, null, Modifier.size(20.dp), Spotix.pink)
    }

    val upgradesButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.upgrades_tab))
    }

    /**
     * Icon, an 8dp gap and the text sit side by side in the button's row, in that order.
     */
    val supportButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.SupportAgent, null, Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        Text(stringResource(R.string.support))
    }

    /**
     * A literal glyph rather than a string resource, so it is never translated; muted colour at
     * 16sp.
     */
    val closeText: @Composable () -> Unit = {
        Text("\u2715", color = Spotix.mutedForeground, fontSize = 16.sp)
    }

    val newPasswordLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.new_password))
    }

    val changePasswordButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.change_password))
    }

    val signOutButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.sign_out))
    }

    /**
     * Muted colour sets the placeholder apart from typed text.
     */
    val searchQuestionsPlaceholder: @Composable () -> Unit = {
        Text(stringResource(R.string.search_questions), color = Spotix.mutedForeground)
    }

    val searchIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Search, null, Modifier.size(18.dp), Spotix.mutedForeground)
    }

    val subjectLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.subject))
    }

    val messageLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.message))
    }

    /**
     * Same icon and gap layout as the support button, but the only label here drawn in bold.
     */
    val getSupportButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.SupportAgent, null, Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        Text(stringResource(R.string.get_support), fontWeight = FontWeight.Bold)
    }
}
