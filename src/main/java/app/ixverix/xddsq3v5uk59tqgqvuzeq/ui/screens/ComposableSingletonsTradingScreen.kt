/*
 * Supplies fixed pieces of the trading screen's UI: a section heading, two tinted notice banners,
 * labels for the API key, secret and passphrase fields, and a destructive-colored disconnect
 * label. Each piece is built once into a private field, and its matching getter returns that same
 * stored lambda on every call. The receiver type decides where a piece fits: LazyItemScope ones
 * run as lazy-list items, plain ones fill label slots, and the RowScope one fills row content such
 * as a button body.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import app.ixverix.xddsq3v5uk59tqgqvuzeq.R
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.InfoBanner
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.SectionTitle
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.theme.Spotix

internal object ComposableSingletonsTradingScreen {
  /**
   * Heading for the exchanges list. widthIn caps it at 720.dp but lets it shrink on narrow
   * screens, and the banners below use the same cap so all items share one maximum width.
   */
  private var lambda1341707655: @Composable LazyItemScope.() -> Unit =
      @Composable {
        SectionTitle(title = stringResource(R.string.trading_exchanges),
            modifier = Modifier.widthIn(max = 720.dp))
      }

  private var lambda_1972508859: @Composable LazyItemScope.() -> Unit =
      @Composable {
        InfoBanner(text = stringResource(R.string.trading_region_note), color = Spotix.orange,
            modifier = Modifier.widthIn(max = 720.dp))
      }

  /**
   * Differs from the region-note banner only in its text and its cyan tint.
   */
  private var lambda665350180: @Composable LazyItemScope.() -> Unit =
      @Composable {
        InfoBanner(text = stringResource(R.string.trading_keys_note), color = Spotix.cyan,
            modifier = Modifier.widthIn(max = 720.dp))
      }

  private var lambda1848407960: @Composable () -> Unit =
      @Composable { Text(stringResource(R.string.trading_api_key)) }

  private var lambda_619749873: @Composable () -> Unit =
      @Composable { Text(stringResource(R.string.trading_api_secret)) }

  private var lambda_1886475981: @Composable () -> Unit =
      @Composable { Text(stringResource(R.string.trading_passphrase)) }

  /**
   * Spotix.destructive and semibold weight set this label apart as the disconnect action.
   */
  private var lambda_1789253566: @Composable RowScope.() -> Unit =
      @Composable {
        Text(stringResource(R.string.trading_disconnect), color = Spotix.destructive,
            fontWeight = FontWeight.SemiBold)
      }

  internal fun getLambda1341707655(): @Composable LazyItemScope.() -> Unit = lambda1341707655

  internal fun getLambda_1972508859(): @Composable LazyItemScope.() -> Unit = lambda_1972508859

  internal fun getLambda665350180(): @Composable LazyItemScope.() -> Unit = lambda665350180

  internal fun getLambda1848407960(): @Composable () -> Unit = lambda1848407960

  internal fun getLambda_619749873(): @Composable () -> Unit = lambda_619749873

  internal fun getLambda_1886475981(): @Composable () -> Unit = lambda_1886475981

  internal fun getLambda_1789253566(): @Composable RowScope.() -> Unit = lambda_1789253566
}
