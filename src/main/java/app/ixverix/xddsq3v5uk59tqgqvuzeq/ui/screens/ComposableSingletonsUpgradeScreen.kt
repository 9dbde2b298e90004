/*
 * Supplies fixed pieces of the upgrade screen's UI: headings for the plan list and the crypto
 * payment section, an orange banner carrying the no_plans text, a copy icon and a transaction-hash
 * label. Each piece is stored once in a private field, and its getter returns that same lambda
 * every time.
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
  private var lambda2130593598: @Composable LazyItemScope.() -> Unit =
      @Composable {
        SectionTitle(title = stringResource(R.string.choose_plan), modifier =
            Modifier.widthIn(max = 720.dp))
      }

  /**
   * Orange-tinted banner with the no_plans string, capped at the same 720.dp as the headings.
   */
  private var lambda436687258: @Composable LazyItemScope.() -> Unit =
      @Composable {
        InfoBanner(text = stringResource(R.string.no_plans), color = Spotix.orange, modifier =
            Modifier.widthIn(max = 720.dp))
      }

  private var lambda_1718836387: @Composable LazyItemScope.() -> Unit =
      @Composable {
        SectionTitle(title = stringResource(R.string.pay_with_crypto), modifier =
            Modifier.widthIn(max = 720.dp))
      }

  /**
   * contentDescription is null, so accessibility services announce nothing for this icon, and its
   * meaning has to come from the control around it.
   */
  private var lambda106707591: @Composable () -> Unit =
      @Composable { Icon(imageVector = Icons.Filled.ContentCopy, contentDescription = null, tint =
          Spotix.primaryGlow) }

  /**
   * Takes no receiver, so it fits a plain composable slot such as a text field label.
   */
  private var lambda1996504812: @Composable () -> Unit =
      @Composable { Text(stringResource(R.string.transaction_hash)) }

  internal fun getLambda2130593598(): @Composable LazyItemScope.() -> Unit = lambda2130593598

  internal fun getLambda436687258(): @Composable LazyItemScope.() -> Unit = lambda436687258

  internal fun getLambda_1718836387(): @Composable LazyItemScope.() -> Unit = lambda_1718836387

  internal fun getLambda106707591(): @Composable () -> Unit = lambda106707591

  internal fun getLambda1996504812(): @Composable () -> Unit = lambda1996504812
}
