/*
 * Supplies fixed pieces of the trading screen's UI: a section heading, two tinted notice banners,
 * labels for the API key, secret and passphrase fields, and a destructive-colored disconnect
 * label. Each piece is built once into a property, which returns that same stored lambda on every
 * read. The receiver type decides where a piece fits: LazyItemScope ones run as lazy-list items,
 * plain ones fill label slots, and the RowScope one fills row content such as a button body.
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
  internal val exchangesTitleItem: @Composable LazyItemScope.() -> Unit =
      @Composable {
        SectionTitle(title = stringResource(R.string.trading_exchanges),
            modifier = Modifier.widthIn(max = 720.dp))
      }

  internal val regionNoteItem: @Composable LazyItemScope.() -> Unit =
      @Composable {
        InfoBanner(text = stringResource(R.string.trading_region_note), color = Spotix.orange,
            modifier = Modifier.widthIn(max = 720.dp))
      }

  /**
   * Differs from the region-note banner only in its text and its cyan tint.
   */
  internal val keysNoteItem: @Composable LazyItemScope.() -> Unit =
      @Composable {
        InfoBanner(text = stringResource(R.string.trading_keys_note), color = Spotix.cyan,
            modifier = Modifier.widthIn(max = 720.dp))
      }

  internal val apiKeyLabel: @Composable () -> Unit =
      @Composable { Text(stringResource(R.string.trading_api_key)) }

  internal val apiSecretLabel: @Composable () -> Unit =
      @Composable { Text(stringResource(R.string.trading_api_secret)) }

  internal val passphraseLabel: @Composable () -> Unit =
      @Composable { Text(stringResource(R.string.trading_passphrase)) }

  /**
   * Spotix.destructive and semibold weight set this label apart as the disconnect action.
   */
  internal val disconnectButtonContent: @Composable RowScope.() -> Unit =
      @Composable {
        Text(stringResource(R.string.trading_disconnect), color = Spotix.destructive,
            fontWeight = FontWeight.SemiBold)
      }
}
