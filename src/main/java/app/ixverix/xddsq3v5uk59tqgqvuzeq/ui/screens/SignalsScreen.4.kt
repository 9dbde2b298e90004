/*
 * Shows one trading signal as a scrollable modal bottom sheet. It has a header with an icon, the
 * symbol, direction and status pills and the confidence, then a card of price levels and a card of
 * detail rows. Optional breakeven and engine sections follow, and a button at the end copies a run
 * command. One accent colour, chosen from signal.isLong(), is shared by the header icon, the
 * direction pill and the level card's border. Closing the sheet is left to the caller through
 * onDismiss.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.TrendingDown
import androidx.compose.material.icons.automirrored.filled.TrendingUp
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ixverix.xddsq3v5uk59tqgqvuzeq.R
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.Signal
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.Pill
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.SpotixCard
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.formatDateTime
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.formatDuration
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.formatPercent
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.formatPrice
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.statusColor
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.statusLabel
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.theme.Spotix

/** Signal detail shown as a bottom sheet over the app. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SignalDetailSheet(signal: Signal, onDismiss: () -> Unit) {
    // skipPartiallyExpanded = true makes the sheet open straight to full height instead of
    // stopping at a half-expanded state first.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // The context is captured during composition because the button's click lambda runs outside
    // composition and cannot read LocalContext itself.
    val ctx = LocalContext.current
    // stringResource is composable, so the confirmation text is resolved here and handed to the
    // click handler instead of being looked up inside onClick.
    val copiedText = stringResource(R.string.copied)
    // The success colour is used when isLong() is true and the destructive colour otherwise, and
    // every accent-tinted element below follows this single choice.
    val accent = if (signal.isLong()) Spotix.success else Spotix.destructive
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState, containerColor = Spotix.card) {
        Column(
            Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp)
                .navigationBarsPadding().padding(bottom = 16.dp)
        ) {
            // Header: direction + symbol
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier.size(48.dp).clip(RoundedCornerShape(14.dp)).background(accent.copy(alpha = 0.15f)),
                    contentAlignment = Alignment.Center
                ) { Icon(if (signal.isLong()) Icons.AutoMirrored.Filled.TrendingUp else Icons.AutoMirrored.Filled.TrendingDown, null, tint = accent) }
                Spacer(Modifier.width(12.dp))
                // weight(1f) gives the symbol column all the leftover width, which pushes the
                // confidence column to the row's right edge.
                Column(Modifier.weight(1f)) {
                    Text(signal.symbol.uppercase(), style = MaterialTheme.typography.headlineSmall, color = Spotix.foreground)
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                        Pill(signal.direction.uppercase(), accent)
                        Pill(signal.statusLabel(), signal.statusColor())
                    }
                }
                Column(horizontalAlignment = Alignment.End) {
                    Text(stringResource(R.string.confidence), style = MaterialTheme.typography.labelSmall, color = Spotix.mutedForeground)
                    Text(signal.confidence.formatPercent(0), fontSize = 24.sp, fontWeight = FontWeight.Bold, color = Spotix.primaryGlow)
                }
            }

            Spacer(Modifier.height(18.dp))

            // Levels
            SpotixCard(modifier = Modifier.fillMaxWidth(), accentBorder = accent) {
                LevelRow(stringResource(R.string.entry), signal.entryPrice.formatPrice(), null, Spotix.foreground)
                // The sign is a literal prefix, so this row always starts with "+" whatever
                // targetPercent holds.
                LevelRow(stringResource(R.string.take_profit), signal.takeProfit.formatPrice(), "+${signal.targetPercent.formatPercent(2)}", Spotix.success)
                // The stop row likewise always gets a literal "-" prefix in front of the formatted
                // stopPercent.
                LevelRow(stringResource(R.string.stop_loss), signal.stopLoss.formatPrice(), "-${signal.stopPercent.formatPercent(2)}", Spotix.destructive)
                // The trailing-stop row exists only when trailingSl is non-null; the null check
                // also lets formatPrice be called without a safe call.
                if (signal.trailingSl != null) LevelRow(stringResource(R.string.trailing_stop), signal.trailingSl.formatPrice(), null, Spotix.orange)
            }

            Spacer(Modifier.height(14.dp))

            // Details
            val rows = buildList {
                // Locale.US keeps a dot as the decimal separator on any device, so a riskReward of
                // 2.5 becomes "1 : 2.50".
                signal.riskReward?.let { add(R.string.risk_reward to "1 : " + String.format(java.util.Locale.US, "%.2f", it)) }
                signal.timeframe?.let { add(R.string.timeframe to it) }
                // Only the first character is upper-cased, so "abc" becomes "Abc" and the rest of
                // the name is left as stored.
                signal.exchange?.let { add(R.string.exchange to it.replaceFirstChar { c -> c.uppercase() }) }
                signal.leverage?.let { add(R.string.leverage to it) }
                add(R.string.opened to signal.createdMillis.formatDateTime())
                // A hitMillis of zero or below is treated as "not closed", and the closed row is
                // left out.
                if (signal.hitMillis > 0) add(R.string.closed to signal.hitMillis.formatDateTime())
                signal.durationMinutes?.let { add(R.string.duration to it.formatDuration()) }
                // The result row is skipped for pending signals even when pnlPercent is set. A "+"
                // is prefixed for zero and positive values, while negative values get no added
                // prefix.
                signal.pnlPercent?.let { if (signal.status != "pending") add(R.string.result to "${if (it >= 0) "+" else ""}${it.formatPercent(2)}") }
                // Underscores become spaces, so "time_limit" is shown as "time limit".
                signal.closeReason?.let { add(R.string.close_reason to it.replace('_', ' ')) }
            }
            SpotixCard(modifier = Modifier.fillMaxWidth(), padding = 4.dp) {
                // Each pair is destructured into its label resource id and its already formatted
                // value.
                rows.forEachIndexed { i, (label, value) ->
                    Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 11.dp), verticalAlignment = Alignment.Top) {
                        Text(stringResource(label), style = MaterialTheme.typography.bodyMedium, color = Spotix.mutedForeground, modifier = Modifier.weight(1f))
                        Text(value, style = MaterialTheme.typography.bodyMedium, color = Spotix.foreground, fontWeight = FontWeight.SemiBold)
                    }
                    // The divider is drawn only between rows, so the last row has none below it.
                    if (i < rows.lastIndex) HorizontalDivider(color = Spotix.border, modifier = Modifier.padding(horizontal = 12.dp))
                }
            }

            // breakevenMoved is a nullable Boolean, so comparing with true hides the pill for both
            // null and false.
            if (signal.breakevenMoved == true) {
                Spacer(Modifier.height(10.dp))
                Pill(stringResource(R.string.breakeven_moved), Spotix.accent)
            }

            // orEmpty turns a null engine list into an empty one, so the whole engines section is
            // then skipped.
            val engines = signal.engines.orEmpty()
            if (engines.isNotEmpty()) {
                Spacer(Modifier.height(14.dp))
                Text(stringResource(R.string.engines).uppercase(), style = MaterialTheme.typography.labelSmall, color = Spotix.mutedForeground)
                Spacer(Modifier.height(8.dp))
                FlowChips(engines)
            }

            Spacer(Modifier.height(18.dp))
            // The click passes the context and the text resolved during composition to
            // copyRunCommand, which does the copying.
            OutlinedButton(
                onClick = { signal.copyRunCommand(ctx, copiedText) },
                modifier = Modifier.fillMaxWidth().height(50.dp),
                shape = RoundedCornerShape(Spotix.radius)
            ) {
                Icon(Icons.Filled.ContentCopy, null, modifier = Modifier.size(18.dp))
                Spacer(Modifier.width(8.dp))
                Text(stringResource(R.string.copy_run_command), fontWeight = FontWeight.Bold)
            }
        }
    }
}
