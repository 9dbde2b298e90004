/*
 * Holds reusable composable lambdas that the sign-in screen passes into Compose slot parameters,
 * as icons and text labels. Each is one top-level value, so every use shares the same lambda
 * instance instead of building a new one on each recomposition. Labels read string resources, so
 * they follow the device locale. Colors come from the Spotix theme object.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.ixverix.xddsq3v5uk59tqgqvuzeq.R
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.theme.Spotix

/**
 * A null content description marks the icon as decorative, so accessibility services skip it and
 * the surrounding control must carry the meaning.
 */
internal val arrowBackIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = null,
        tint = Spotix.foreground,
    )
}

/**
 * JvmField exposes the value as a plain static field with no getter.
 */
@JvmField
internal val emailLabel: @Composable () -> Unit =  {
     Text(text = stringResource(R.string.email))
 }

@JvmField
internal val emailIcon: @Composable () -> Unit =  {
     Icon(imageVector = Icons.Filled.Email, contentDescription = null)
 }

@JvmField
internal val passwordLabel: @Composable () -> Unit =  {
     Text(text = stringResource(R.string.password))
 }

@JvmField
internal val lockIcon: @Composable () -> Unit =  {
     Icon(imageVector = Icons.Filled.Lock, contentDescription = null)
 }

/**
 * The RowScope receiver matches the content slot of Material buttons, which lay out their children
 * in a row.
 */
@JvmField
internal val forgotPasswordButtonLabel: @Composable RowScope.() -> Unit =  {
     Text(
        text = stringResource(R.string.forgot_password),
        color = Spotix.primaryGlow,
    )
 }

@JvmField
internal val noAccountButtonLabel: @Composable RowScope.() -> Unit =  {
     Text(
        text = stringResource(R.string.no_account),
        color = Spotix.primaryGlow,
        style = MaterialTheme.typography.bodyMedium,
    )
 }

@JvmField
internal val sendResetLinkButtonLabel: @Composable RowScope.() -> Unit =  {
     Text(text = stringResource(R.string.send_reset_link), color = Spotix.primaryGlow)
 }

/**
 * The muted color sets cancel apart from the primary-glow action labels.
 */
@JvmField
internal val cancelButtonLabel: @Composable RowScope.() -> Unit =  {
     Text(text = stringResource(R.string.cancel), color = Spotix.mutedForeground)
 }

@JvmField
internal val resetPasswordTitle: @Composable () -> Unit =  {
     Text(text = stringResource(R.string.reset_password), color = Spotix.foreground)
 }

@JvmField
internal val resetEmailLabel: @Composable () -> Unit =  {
     Text(text = stringResource(R.string.email))
 }
