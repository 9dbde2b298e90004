/*
 * Computes and draws win and loss statistics for the signal list held in the view model's
 * analytics state. Signals are counted into Bucket values in three ways: all together for the
 * headline strip, by base symbol for the pairs list, and by local hour of creation for the hourly
 * bar chart. The heatmap regroups only resolved signals by symbol and six-hour slot on its own.
 * The screen loads data on first show, reloads when a period chip changes, and picks one of three
 * tabs kept in saveable state. Loading, error and empty states replace everything below the period
 * row.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.ixverix.xddsq3v5uk59tqgqvuzeq.R
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.Signal
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.AppViewModel
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.Period
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.ErrorBlock
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.SectionTitle
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.SpotixCard
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.formatPercent
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.theme.Spotix
import java.util.Calendar

/**
 * Column headers for the heatmap, in the same order as the slot index hour / 6, so index 0 is
 * hours 0–5 and index 3 is hours 18–23.
 */
private val SLOTS = listOf("00-06", "06-12", "12-18", "18-24")

/**
 * Counts by exact status string. A signal whose status is none of these three strings is counted
 * nowhere, so total can be less than src.size.
 */
private fun bucketOf(key: String, src: List<Signal>) = Bucket(
    key = key,
    wins = src.count { it.status == "successful" },
    losses = src.count { it.status == "unsuccessful" },
    pending = src.count { it.status == "pending" },
)

/** Analytics: by-pair, by-hour, and a day-part heatmap. */
@Composable
fun AnalyticsScreen(vm: AppViewModel) {
    val state by vm.analytics.collectAsStateWithLifecycle()
    // The selected tab survives configuration changes: 0 is pairs, 1 is hours, and any other value
    // is the heatmap.
    var tab by rememberSaveable { mutableIntStateOf(0) }

    // Runs once when the screen enters composition and only loads when no signals are held yet, so
    // signals already in state are kept as they are.
    LaunchedEffect(Unit) { if (state.signals.isEmpty()) vm.loadAnalytics() }

    // Each derived grouping is rebuilt only when state.signals changes, not on every
    // recomposition, such as a tab switch.
    val all = remember(state.signals) { bucketOf("all", state.signals) }
    // Most resolved signals first, with ties broken by higher success rate. groupBy gives one
    // bucket per symbol, so keys are unique.
    val bySymbol = remember(state.signals) {
        state.signals.groupBy { it.baseSymbol }
            .map { (s, list) -> bucketOf(s, list) }
            .sortedWith(compareByDescending<Bucket> { it.resolved }.thenByDescending { it.rate })
    }
    val byHour = remember(state.signals) {
        // One Calendar in the default time zone is reused for all signals, so hours are local
        // time. Signals with createdMillis of zero or less have no usable time and are left out of
        // the hourly chart.
        val cal = Calendar.getInstance()
        state.signals.filter { it.createdMillis > 0 }
            .groupBy { cal.timeInMillis = it.createdMillis; cal.get(Calendar.HOUR_OF_DAY) }
            .let { m -> (0..23).map { h -> bucketOf("$h", m[h].orEmpty()) } }
    }

    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The period row is outside the when below, so it stays visible during loading, error and
        // empty states.
        item {
            Row(Modifier.widthIn(max = 720.dp).fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                for (p in listOf(
                    Period.D7 to R.string.period_7d,
                    Period.D30 to R.string.period_30d,
                    Period.D90 to R.string.period_90d,
                    Period.ALL to R.string.period_all,
                )) {
                    FilterChip(
                        selected = state.period == p.first,
                        onClick = { if (state.period != p.first) vm.loadAnalytics(p.first) },
                        label = { Text(stringResource(p.second)) },
                        colors = FilterChipDefaults.filterChipColors(
                            containerColor = Spotix.card,
                            labelColor = Spotix.mutedForeground,
                            selectedContainerColor = Spotix.primary.copy(alpha = 0.22f),
                            selectedLabelColor = Spotix.primaryGlow,
                        ),
                        border = FilterChipDefaults.filterChipBorder(
                            enabled = true, selected = state.period == p.first,
                            borderColor = Spotix.border, selectedBorderColor = Spotix.primary,
                        ),
                    )
                }
            }
        }

        when {
            // The order sets priority: loading hides an error, and an error hides the empty
            // placeholder.
            state.loading -> item(content = analyticsLoadingItem)
            state.error != null -> item { ErrorBlock(state.error) { vm.loadAnalytics() } }
            state.signals.isEmpty() -> item(content = analyticsEmptyItem)
            else -> {
                item {
                    // Headline strip
                    Row(Modifier.widthIn(max = 720.dp).fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        // Total counts pending signals, completed is wins plus losses, and the
                        // rate uses only resolved signals, so total and completed differ by the
                        // pending count.
                        MiniStat(stringResource(R.string.total_signals), all.total.toString(), Spotix.foreground,
                            Modifier.weight(1f))
                        MiniStat(stringResource(R.string.completed), all.resolved.toString(), Spotix.accent,
                            Modifier.weight(1f))
                        MiniStat(stringResource(R.string.success_rate), formatPercent(all.rate, 1),
                            Spotix.primaryGlow, Modifier.weight(1f))
                    }
                }
                item {
                    SingleChoiceSegmentedButtonRow(Modifier.widthIn(max = 720.dp).fillMaxWidth()) {
                        // The list index is the tab value. The count of 3 passed to itemShape must
                        // match the list size so that the end segments get rounded corners.
                        listOf(R.string.pairs, R.string.hours, R.string.heatmap).forEachIndexed { i, lbl ->
                            SegmentedButton(
                                selected = tab == i,
                                onClick = { tab = i },
                                shape = SegmentedButtonDefaults.itemShape(i, 3),
                                colors = SegmentedButtonDefaults.colors(
                                    activeContainerColor = Spotix.primary.copy(alpha = 0.22f),
                                    activeContentColor = Spotix.primaryGlow,
                                    activeBorderColor = Spotix.primary,
                                    inactiveContainerColor = Spotix.card,
                                    inactiveContentColor = Spotix.mutedForeground,
                                    inactiveBorderColor = Spotix.border,
                                ),
                            ) { Text(stringResource(lbl)) }
                        }
                    }
                }
                when (tab) {
                    0 -> {
                        item(content = pairPerformanceTitleItem)
                        item {
                            Row(Modifier.widthIn(max = 720.dp).fillMaxWidth().padding(horizontal = 6.dp)) {
                                Text(stringResource(R.string.symbol), Modifier.weight(1f),
                                    style = MaterialTheme.typography.labelMedium, color = Spotix.mutedForeground)
                                Text(stringResource(R.string.success_rate), style = MaterialTheme.typography.labelMedium,
                                    color = Spotix.mutedForeground)
                            }
                        }
                        // Symbols are used as stable item keys. This depends on bySymbol holding
                        // one bucket per symbol.
                        items(
                            bySymbol.size,
                            key = AnalyticsItemsKey({ (it as Bucket).key }, bySymbol),
                            contentType = AnalyticsItemsContentType(AnalyticsItemsNoContentType, bySymbol),
                        ) { index -> AnalyticsItemsContent(bySymbol)(this, index) }
                    }
                    // Receives the 24 hour buckets, whose keys HoursCard parses back to integers.
                    1 -> item { HoursCard(byHour, Modifier.widthIn(max = 720.dp)) }
                    else -> item { HeatmapCard(state.signals, Modifier.widthIn(max = 720.dp)) }
                }
            }
        }
    }
}

@Composable
private fun MiniStat(label: String, value: String, color: Color, modifier: Modifier) {
    // Both texts are capped at one line so the three weighted cards keep equal height.
    SpotixCard(modifier, padding = 12.dp) {
        Text(label, style = MaterialTheme.typography.labelSmall, color = Spotix.mutedForeground,
            maxLines = 1)
        Spacer(Modifier.height(6.dp))
        Text(value, fontSize = 20.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace,
            color = color, maxLines = 1)
    }
}

@Composable
internal fun PairRow(b: Bucket, modifier: Modifier) {
    // Colour bands by rate: 60 and above is success, from 45 up to 60 is orange, and below 45 is
    // destructive. For example, 50% is orange. Buckets with nothing resolved are muted whatever
    // their rate field says.
    val tone = when {
        b.resolved == 0 -> Spotix.mutedForeground
        b.rate >= 60 -> Spotix.success
        b.rate >= 45 -> Spotix.orange
        else -> Spotix.destructive
    }
    SpotixCard(modifier.fillMaxWidth(), padding = 14.dp) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(b.key, style = MaterialTheme.typography.titleMedium, color = Spotix.foreground)
                Text(
                    stringResource(R.string.signals_count, b.total) +
                        " · ${b.wins}W / ${b.losses}L",
                    style = MaterialTheme.typography.bodySmall, color = Spotix.mutedForeground,
                )
            }
            // Shows a dash when nothing is resolved, since rate would read 0.0 and suggest a 0%
            // record.
            Text(
                if (b.resolved == 0) "—" else formatPercent(b.rate, 0),
                fontSize = 18.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace,
                color = tone,
            )
        }
        Spacer(Modifier.height(10.dp))
        Canvas(Modifier.fillMaxWidth().height(6.dp)) {
            // The full-width muted track is drawn first, and the coloured fill is drawn over it.
            drawRoundRect(Spotix.muted, cornerRadius = CornerRadius(size.height / 2))
            if (b.resolved > 0) {
                // The fill width is proportional to rate, so 75% covers three quarters of the
                // track. It is skipped when nothing is resolved.
                drawRoundRect(
                    tone,
                    size = size.copy(width = size.width * (b.rate / 100f).toFloat()),
                    cornerRadius = CornerRadius(size.height / 2),
                )
            }
        }
    }
}

@Composable
private fun HoursCard(hours: List<Bucket>, modifier: Modifier) {
    // The floor of 1 prevents division by zero in the bar heights when every hour is empty.
    val maxTotal = (hours.maxOfOrNull { it.total } ?: 1).coerceAtLeast(1)
    // The best hour needs at least 3 resolved signals so that one lucky signal cannot win. On
    // equal rates maxByOrNull keeps the first match, which is the earliest hour.
    val best = hours.filter { it.resolved >= 3 }.maxByOrNull { it.rate }
    SpotixCard(modifier.fillMaxWidth()) {
        SectionTitle(stringResource(R.string.hourly_performance))
        Spacer(Modifier.height(14.dp))
        Canvas(Modifier.fillMaxWidth().height(160.dp)) {
            val gap = 3.dp.toPx()
            // Fits 24 bars and 23 gaps into the width. For example, a width of 309 px with 3 px
            // gaps gives (309 − 69) / 24 = 10 px per bar.
            val barW = (size.width - gap * 23) / 24f
            hours.forEachIndexed { h, b ->
                val x = h * (barW + gap)
                // Bar height is scaled against the busiest hour. An hour with 5 signals when the
                // maximum is 10 gets half the canvas height.
                val total = size.height * b.total / maxTotal
                // Wins and losses take their share of that bar's height. For example, 3 wins out
                // of 5 signals on an 80 px bar gives 48 px.
                val winH = if (b.total > 0) b.wins * total / b.total else 0f
                val lossH = if (b.total > 0) b.losses * total / b.total else 0f
                // full bar behind; the part not covered by wins and losses shows pending signals
                drawRoundRect(
                    Spotix.muted,
                    topLeft = Offset(x, size.height - total),
                    size = Size(barW, total),
                    cornerRadius = CornerRadius(gap),
                )
                // Losses are stacked directly on top of the wins segment, and the wins segment
                // sits on the baseline.
                drawRoundRect(
                    Spotix.destructive,
                    topLeft = Offset(x, size.height - winH - lossH),
                    size = Size(barW, lossH),
                    cornerRadius = CornerRadius(gap),
                )
                drawRoundRect(
                    Spotix.success,
                    topLeft = Offset(x, size.height - winH),
                    size = Size(barW, winH),
                    cornerRadius = CornerRadius(gap),
                )
            }
        }
        Spacer(Modifier.height(6.dp))
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            // Five hour labels are spread evenly by weighted spacers, with "00" at the left edge
            // and "23" at the right edge. No spacer follows the last label.
            for (h in listOf("00", "06", "12", "18", "23")) {
                Text(h, style = MaterialTheme.typography.labelSmall, color = Spotix.mutedForeground)
                if (h != "23") Spacer(Modifier.weight(1f))
            }
        }
        if (best != null) {
            Spacer(Modifier.height(14.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.best_hour), Modifier.weight(1f),
                    style = MaterialTheme.typography.bodyMedium, color = Spotix.mutedForeground)
                // Depends on best.key being the hour number set when byHour was built. %02d pads
                // it, so key "9" prints as 09:00.
                Text(
                    "%02d:00  ·  %s".format(best.key.toInt(), formatPercent(best.rate, 0)),
                    fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace, color = Spotix.success,
                )
            }
        }
        Spacer(Modifier.height(10.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.Top) {
            Legend(Spotix.success, stringResource(R.string.wins))
            Legend(Spotix.destructive, stringResource(R.string.losses))
            // The muted swatch matches the uncovered top part of each bar, which shows pending
            // signals.
            Legend(Spotix.muted, stringResource(R.string.tab_live))
        }
    }
}

/** Rows = top symbols by resolved signals, columns = 4 day parts (00-06 / 06-12 / 12-18 / 18-24). */
@Composable
private fun HeatmapCard(signals: List<Signal>, modifier: Modifier) {
    // Only resolved signals with a valid time are used, so pending is always 0 in these cells.
    // Symbols are ranked by resolved count and limited to 8. Because the sort is stable, tied
    // symbols keep their first-seen order from groupBy.
    val symbols = remember(signals) {
        val cal = Calendar.getInstance()
        signals.filter {
            (it.status == "successful" || it.status == "unsuccessful") && it.createdMillis > 0
        }
            .groupBy { it.baseSymbol }.entries
            .sortedByDescending { it.value.size }
            .take(8)
            .map { (sym, list) ->
                val bySlot = list.groupBy {
                    cal.timeInMillis = it.createdMillis
                    // Integer division maps an hour to its slot: 14 / 6 = 2, which is the "12-18"
                    // column.
                    cal.get(Calendar.HOUR_OF_DAY) / 6
                }
                // Always four cells per row, one for each slot, including empty ones, so every
                // column lines up with its SLOTS header.
                sym to (0..3).map { cell -> bucketOf(cell.toString(), bySlot[cell].orEmpty()) }
            }
    }
    SpotixCard(modifier.fillMaxWidth()) {
        SectionTitle(stringResource(R.string.heatmap_title))
        Text(stringResource(R.string.heatmap_body),
            fontSize = 12.sp, color = Spotix.mutedForeground)
        Spacer(Modifier.height(12.dp))
        // Empty when no signal is both resolved and timestamped, even if the pairs tab has data.
        if (symbols.isEmpty()) {
            Text(stringResource(R.string.no_signals), color = Spotix.mutedForeground)
        } else {
            Row {
                // The 72 dp matches the width of the symbol label in each row, which keeps the
                // headers over their cells.
                Spacer(Modifier.width(72.dp))
                SLOTS.forEach {
                    Text(it, Modifier.weight(1f),
                        fontSize = 10.sp,
                        color = Spotix.mutedForeground, fontFamily = FontFamily.Monospace,
                        textAlign = TextAlign.Center)
                }
            }
            Spacer(Modifier.height(6.dp))
            symbols.forEach { (sym, cells) ->
                Row(Modifier.fillMaxWidth().padding(vertical = 3.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(sym, Modifier.width(72.dp), fontWeight = FontWeight.SemiBold,
                        color = Spotix.foreground, fontSize = 13.sp, maxLines = 1)
                    cells.forEach { b ->
                        val tone = when {
                            b.resolved == 0 -> Spotix.muted
                            b.rate >= 60 -> Spotix.success
                            b.rate >= 45 -> Spotix.orange
                            else -> Spotix.destructive
                        }
                        // Opacity grows with sample size, capped at 10 resolved signals. For
                        // example, 4 resolved gives 0.35 + 0.65 × 0.4 = 0.61, 10 or more gives
                        // 1.0, and empty cells use a flat 0.5.
                        val alpha = if (b.resolved == 0) 0.5f else 0.35f + 0.65f * (b.resolved.coerceAtMost(10) / 10f)
                        Box(
                            Modifier
                                .weight(1f)
                                .padding(horizontal = 2.dp)
                                .height(40.dp)
                                .clip(RoundedCornerShape(8.dp))
                                .background(tone.copy(alpha = alpha)),
                            contentAlignment = Alignment.Center,
                        ) {
                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                Text(
                                    if (b.resolved == 0) "—" else formatPercent(b.rate, 0),
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Bold,
                                    fontFamily = FontFamily.Monospace,
                                    color = Spotix.foreground,
                                )
                                // The small number is the resolved count behind the percentage,
                                // shown only when there is one.
                                if (b.resolved > 0) {
                                    Text(b.resolved.toString(),
                                        fontSize = 9.sp, color = Spotix.foreground.copy(alpha = 0.7f))
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun Legend(color: Color, label: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The 10 dp circle swatch is drawn in the same colour as the bar segment it labels.
        Canvas(Modifier.width(10.dp).height(10.dp)) { drawCircle(color) }
        Spacer(Modifier.width(5.dp))
        Text(label, style = MaterialTheme.typography.labelMedium, color = Spotix.mutedForeground)
    }
}
