/*
 * Supplies fixed pieces of the upgrade screen's UI: headings for the plan list and the crypto
 * payment section, an orange banner carrying the no_plans text, a copy icon and a transaction-hash
 * label. Each piece is stored once in a property, which returns that same lambda every time.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import app.ixverix.xddsq3v5uk59tqgqvuzeq.R
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.InfoBanner
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.SectionTitle
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.theme.Spotix

internal object ComposableSingletonsUpgradeScreen {
  internal val choosePlanTitleItem: @Composable LazyItemScope.() -> Unit =
      @Composable {
        SectionTitle(title = stringResource(R.string.choose_plan), modifier =
            Modifier.widthIn(max = 720.dp))
      }

  /**
   * Orange-tinted banner with the no_plans string, capped at the same 720.dp as the headings.
   */
  internal val noPlansItem: @Composable LazyItemScope.() -> Unit =
      @Composable {
        InfoBanner(text = stringResource(R.string.no_plans), color = Spotix.orange, modifier =
            Modifier.widthIn(max = 720.dp))
      }

  internal val payWithCryptoTitleItem: @Composable LazyItemScope.() -> Unit =
      @Composable {
        SectionTitle(title = stringResource(R.string.pay_with_crypto), modifier =
            Modifier.widthIn(max = 720.dp))
      }

  /**
   * contentDescription is null, so accessibility services announce nothing for this icon, and its
   * meaning has to come from the control around it.
   */
  internal val copyIcon: @Composable () -> Unit =
      @Composable { Icon(imageVector = Icons.Filled.ContentCopy, contentDescription = null, tint =
          Spotix.primaryGlow) }

  /**
   * Takes no receiver, so it fits a plain composable slot such as a text field label.
   */
  internal val transactionHashLabel: @Composable () -> Unit =
      @Composable { Text(stringResource(R.string.transaction_hash)) }
}
