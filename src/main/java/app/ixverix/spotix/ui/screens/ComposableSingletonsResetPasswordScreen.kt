package app.ixverix.spotix.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import app.ixverix.xddsq3v5uk59tqgqvuzeq.R
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.theme.Spotix

/**
 * Shared composable lambdas used by the reset password screen.
 */
object ComposableSingletonsResetPasswordScreen {
  /**
   * Label of the new password field.
   */
  internal val newPasswordLabel: @Composable () -> Unit = {
    Text(stringResource(R.string.new_password))
  }

  /**
   * Leading icon of the new password field.
   */
  internal val newPasswordIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.Lock,
      contentDescription = null,
    )
  }

  /**
   * Leading icon of the confirm password field.
   */
  internal val confirmPasswordIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.Lock,
      contentDescription = null,
    )
  }

  /**
   * Label of the confirm password field.
   */
  internal val confirmPasswordLabel: @Composable () -> Unit = {
    Text(stringResource(R.string.confirm_password))
  }

  /**
   * Back navigation icon.
   */
  internal val backIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.AutoMirrored.Filled.ArrowBack,
      contentDescription = null,
      tint = Spotix.foreground,
    )
  }

  /**
   * Content of the cancel text button.
   */
  internal val cancelText: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.cancel), color = Spotix.mutedForeground)
  }
}
