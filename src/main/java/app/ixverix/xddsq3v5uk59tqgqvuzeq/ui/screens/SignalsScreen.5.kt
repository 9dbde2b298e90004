/*
 * Private helpers for a signals screen. One formats a signal's levels as plain text, puts it on
 * the system clipboard and shows a caller-supplied toast. One lays out a labelled price row with
 * an optional delta. One wraps a list of tags into spaced pills.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.Signal
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.Pill
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.formatPercent
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.formatPrice
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.theme.Spotix
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.theme.priceStyle

private fun copySignalToClipboard(ctx: android.content.Context, message: String, signal: Signal) {
    // Uppercases the symbol and direction and gives confidence zero decimals; the last line uses
    // append, so the copied text has no trailing newline.
    val text = buildString {
        appendLine("${signal.symbol.uppercase()} ${signal.direction.uppercase()}")
        appendLine("Entry: ${formatPrice(signal.entryPrice)}")
        appendLine("TP: ${formatPrice(signal.takeProfit)}")
        appendLine("SL: ${formatPrice(signal.stopLoss)}")
        append("Confidence: ${signal.confidence.formatPercent(0)} · Spotix")
    }
    val cm = ctx.getSystemService(android.content.Context.CLIPBOARD_SERVICE) as ClipboardManager
    // "signal" is only the clip's description label; the copied text is the built string.
    cm.setPrimaryClip(ClipData.newPlainText("signal", text))
    Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show()
}

@Composable
private fun LevelRow(label: String, price: String, delta: String?, color: Color) {
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        // The label takes weight 1f, so it absorbs the spare width and pushes the delta and price
        // to the right edge.
        Text(label, color = Spotix.MutedForeground, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
        // With a null delta, both the delta text and its spacer are skipped, so the price sits
        // alone at the right edge.
        if (delta != null) {
            Text(delta, color = color.copy(alpha = 0.8f), style = MaterialTheme.typography.bodySmall)
            Spacer(Modifier.width(10.dp))
        }
        Text(price, style = priceStyle.copy(fontSize = 16.sp), color = color)
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FlowChips(values: List<String>) {
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // Underscores become spaces, e.g. "high_volume" shows as "high volume"; every pill uses
        // PrimaryGlow.
        values.forEach { Pill(it.replace('_', ' '), Spotix.PrimaryGlow) }
    }
}
