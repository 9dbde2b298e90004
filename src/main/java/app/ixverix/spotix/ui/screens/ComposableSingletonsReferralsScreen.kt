package app.ixverix.spotix.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import app.ixverix.xddsq3v5uk59tqgqvuzeq.R
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.EmptyBlock
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.SectionTitle
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.theme.Spotix

/**
 * Shared composable lambdas used by the referrals screen.
 */
object ComposableSingletonsReferralsScreen {
  /**
   * Copy icon tinted with the primary glow colour.
   */
  internal val copyIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.ContentCopy,
      contentDescription = null,
      tint = Spotix.primaryGlow,
    )
  }

  /**
   * 18dp copy icon tinted with the primary glow colour.
   */
  internal val smallCopyIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.ContentCopy,
      contentDescription = null,
      modifier = Modifier.size(18.dp),
      tint = Spotix.primaryGlow,
    )
  }

  /**
   * Section title above the list of referred users.
   */
  internal val referralUsersTitle: @Composable LazyItemScope.() -> Unit = {
    SectionTitle(
      stringResource(R.string.referral_users),
      Modifier.widthIn(max = 720.dp),
    )
  }

  /**
   * Placeholder shown when there are no referrals.
   */
  internal val noReferralsBlock: @Composable LazyItemScope.() -> Unit = {
    EmptyBlock(stringResource(R.string.referral_none),
        stringResource(R.string.referral_none_body))
  }
}
