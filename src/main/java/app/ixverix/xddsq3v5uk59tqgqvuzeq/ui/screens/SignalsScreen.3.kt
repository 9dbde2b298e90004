/*
 * Passes the current text held in a state to the view model when reloading or paging the list, and
 * draws a small stacked bar chart of per-day pairs on a fixed-size canvas.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.AppViewModel
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.theme.Spotix

// Reload and load-more callbacks for the signals list.
private fun reload(model: AppViewModel, state: MutableState<String>) {
    model.reloadList(state.value)
}

private fun loadMore(model: AppViewModel, state: MutableState<String>) {
    model.loadMore(state.value)
}

// Day-by-day stacked bar chart: the first value of each pair is drawn at the bottom,
// the second above it, over a muted background bar for the total.
@Composable
private fun SuccessSparkline(days: List<Pair<Int, Int>>) {
    Canvas(Modifier.size(width = 104.dp, height = 52.dp)) {
        if (days.isEmpty()) return@Canvas
        val col = size.width / days.size
        // The largest day total sets the scale, and the floor of 1 prevents division by zero when
        // every pair is zero.
        val maxT = (days.maxOfOrNull { it.first + it.second } ?: 1).coerceAtLeast(1)
        days.forEachIndexed { i, p ->
            val (w, l) = p
            val t = w + l
            val barW = col * 0.55f
            val left = i * col + (col - barW) / 2f
            // Bars use 85% of the height, so a day totaling 5 against a maximum of 10 rises to
            // 42.5% of the canvas.
            val h = t.toFloat() / maxT * size.height * 0.85f
            if (t > 0) {
                drawRect(Spotix.muted.copy(alpha = 0.35f), Offset(left, size.height - h), Size(barW, h))
                val wh = w * h / t.toFloat()
                // This segment runs from the bar's top down to where the first-value segment
                // begins; with w=3, l=1 and h=40, wh is 30 and this part is 10.
                if (l > 0) drawRect(Color(0xFFE5484D), Offset(left, size.height - h - (h - wh) + (h - wh)), Size(barW, h - wh))
                if (w > 0) drawRect(Spotix.success, Offset(left, size.height - wh), Size(barW, wh))
            }
        }
    }
}
