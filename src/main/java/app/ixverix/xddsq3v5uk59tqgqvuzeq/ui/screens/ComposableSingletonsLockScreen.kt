/*
 * Supplies a sign-out button's content as a RowScope lambda: a logout icon, a 6 dp gap and the
 * sign-out label. The icon and label share the theme's muted foreground colour.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.ixverix.xddsq3v5uk59tqgqvuzeq.R
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.theme.Spotix

internal val signOutButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.AutoMirrored.Filled.Logout, null, Modifier.size(16.dp), tint = Spotix.mutedForeground)
    Spacer(Modifier.size(6.dp))
    Text(stringResource(R.string.sign_out), color = Spotix.mutedForeground)
}
