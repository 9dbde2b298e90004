/*
 * Draws the body of the signals card inside a Column: a tappable daily success-rate summary, a
 * centred row of gauge rings (one per signal status), and a control bar for scanning, multi-select
 * deletion and expand/collapse toggles. The caller owns all of this UI state and passes it in as
 * State and MutableState holders. The code reads these through property delegates and writes back
 * to them on clicks, so the caller recomposes with the new values. Counts come from the view
 * model's status counts or its loaded lists, and refresh and delete requests go back to the view
 * model.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Radar
import androidx.compose.material.icons.filled.UnfoldLess
import androidx.compose.material.icons.filled.UnfoldMore
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ixverix.xddsq3v5uk59tqgqvuzeq.R
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.AppViewModel
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.SignalListState
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.GaugeRing
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.formatPercent
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.theme.Spotix

/**
 * Being a ColumnScope extension lets the caller place these rows straight into its own Column,
 * where they stack vertically. maxTotal is the shared denominator that scales every ring's fill,
 * so the rings can be compared with each other.
 */
@Composable
private fun ColumnScope.signalsCardContent(
    model: AppViewModel,
    fallbackColor: Color,
    dashboard: State<DashboardState>,
    rings: List<SignalRing>,
    maxTotal: Int,
    ringSize: Float,
    selectedRing: MutableState<String>,
    statusCounts: State<Map<String, Int>>,
    listStates: State<Map<String, SignalListState>>,
    showScanButton: Boolean,
    onForceScan: () -> Unit,
    listState: SignalListState?,
    filterKey: String,
    selectionModeState: MutableState<Boolean>,
    scanningState: State<Boolean>,
    selectedIdsState: MutableState<Set<String>>,
    showListToggle: Boolean,
    ringsExpandedState: MutableState<Boolean>,
    listExpandedState: MutableState<Boolean>,
) {
    // Delegating with by makes each assignment below, such as selectionMode = true, write into the
    // caller's holder rather than a local copy, and that write is what triggers recomposition.
    var selectionMode by selectionModeState
    val scanning by scanningState
    var selectedIds by selectedIdsState
    var ringsExpanded by ringsExpandedState
    var listExpanded by listExpandedState

    // ringGap serves as both the vertical gap under the summary row and the horizontal gap after
    // each ring.
    val ringGap = 14.dp
    val buttonHeight = 32.dp

    // === First line: Daily success rate card (click reloads dashboard and status counts) ===
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(Spotix.secondary.copy(alpha = 0.5f))
            .clickable {
                // Tapping the summary refreshes both sources this card shows: the dashboard
                // figures (loaded with true) and the per-status counts that feed the rings.
                model.loadDashboard(true)
                model.loadStatusCounts()
            }
            .padding(horizontal = 10.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(Icons.Filled.BarChart, contentDescription = null, modifier = Modifier.size(20.dp), tint = Spotix.mutedForeground)
        Spacer(Modifier.width(8.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(stringResource(R.string.daily_success_rate), color = Spotix.mutedForeground, fontSize = 13.sp)
            val rate = dashboard.value.dailyRate
            // Picks the colour by threshold. A rate of 72.5 is shown in success, 50 in orange and
            // 30 in fallbackColor. A null rate is shown muted and displayed as a dash.
            val rateColor = when {
                rate == null -> Spotix.mutedForeground
                rate >= 60 -> Spotix.success
                rate >= 45 -> Spotix.orange
                else -> fallbackColor
            }
            Row(verticalAlignment = Alignment.Bottom) {
                // formatPercent receives the rate and 1. The resolved count and today's total sit
                // beside it in smaller type.
                Text(if (rate == null) "—" else formatPercent(rate, 1), color = rateColor, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.width(4.dp))
                Text("(${dashboard.value.dailyResolved})", color = Spotix.mutedForeground, fontSize = 10.sp)
                Spacer(Modifier.width(4.dp))
                Text(stringResource(R.string.today_count, dashboard.value.dailyTotalToday), color = Spotix.primaryGlow, fontSize = 10.sp, fontWeight = FontWeight.SemiBold)
            }
        }
        // The sparkline is drawn from the dashboard's last7Days() data, between the text column
        // and the chevron.
        SuccessSparkline(dashboard.value.last7Days())
        Spacer(Modifier.width(4.dp))
        Icon(Icons.Filled.ChevronRight, contentDescription = null, modifier = Modifier.size(18.dp), tint = Spotix.mutedForeground)
    }
    Spacer(Modifier.height(ringGap))

    // === Second line: gauge rings ===
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top
    ) {
        // A spacer follows every ring, including the last one, so the centred row carries one
        // extra ringGap on its right.
        rings.forEach { ring ->
            val count = statusCounts.value[ring.key] ?: listStates.value[ring.key]?.items?.size ?: 0
            // With maxTotal 40 and count 10, the fraction is 0.25. A maxTotal of 0 gives 0 and so
            // avoids dividing by zero.
            val fraction = if (maxTotal > 0) count.toFloat() / maxTotal.toFloat() else 0f
            val ringLabel = stringResource(ring.labelRes)
            // A ring counts as selected when its key equals selectedRing. Tapping it writes that
            // key back, which moves the highlight and changes the target of delete.
            GaugeRing(
                fraction = fraction,
                count = count.toString(),
                color = ring.color,
                icon = ring.icon,
                label = ringLabel,
                size = ringSize,
                selected = selectedRing.value == ring.key,
                today = ring.today,
                onClick = { selectedRing.value = ring.key }
            )
            Spacer(Modifier.width(ringGap))
        }
    }
    // === Third line: control bar ===
    Spacer(Modifier.height(10.dp))
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Without showScanButton, the left side stays empty. When it is shown, normal mode
            // offers scan and select, and selection mode swaps these for select all, delete and
            // cancel.
            if (showScanButton) {
                if (!selectionMode) {
                    // The button is disabled while scanning is true, so a second scan cannot
                    // start, and its label switches to the scanning text.
                    OutlinedButton(
                        onClick = onForceScan,
                        modifier = Modifier.height(buttonHeight),
                        enabled = !scanning,
                        shape = RoundedCornerShape(8.dp),
                        border = BorderStroke(1.dp, Spotix.orange.copy(alpha = 0.6f)),
                        contentPadding = PaddingValues(horizontal = 8.dp)
                    ) {
                        Icon(Icons.Filled.Radar, contentDescription = null, modifier = Modifier.size(14.dp), tint = Spotix.orange)
                        Spacer(Modifier.width(4.dp))
                        Text(if (scanning) stringResource(R.string.scanning) else stringResource(R.string.force_scan), color = Spotix.orange, fontSize = 11.sp)
                    }
                    Spacer(Modifier.width(6.dp))
                    OutlinedButton(
                        onClick = { selectionMode = true },
                        modifier = Modifier.height(buttonHeight),
                        shape = RoundedCornerShape(8.dp),
                        contentPadding = PaddingValues(horizontal = 8.dp)
                    ) { selectModeLabel() }
                } else {
                    // Select all takes ids only from the listState passed in, meaning the visible
                    // list. It replaces any earlier selection, and a null list or null items
                    // yields an empty set.
                    TextButton(onClick = { selectedIds = listState?.items?.map { it.id }?.toSet() ?: emptySet() }) { selectAllLabel() }
                    // Delete sends the chosen ids, the current ring key and filterKey to the view
                    // model, then leaves selection mode and clears the ids. The button is disabled
                    // when nothing is selected, and its label shows the count.
                    TextButton(
                        onClick = {
                            model.deleteSignals(selectedIds, selectedRing.value, filterKey)
                            selectionMode = false
                            selectedIds = emptySet()
                        },
                        enabled = selectedIds.isNotEmpty()
                    ) { Text("${stringResource(R.string.delete_word)} (${selectedIds.size})", color = fallbackColor, fontSize = 11.sp) }
                    // Cancel resets the mode and the ids together, so the next time selection mode
                    // opens it starts empty.
                    TextButton(onClick = { selectionMode = false; selectedIds = emptySet() }) { cancelSelectionLabel() }
                }
            }
        }

        Row(verticalAlignment = Alignment.CenterVertically) {
            // The rings toggle only flips ringsExpanded. Nothing in this composable reads that
            // value, so whatever it expands happens where the caller uses it.
            OutlinedButton(
                onClick = { ringsExpanded = !ringsExpanded },
                modifier = Modifier.height(buttonHeight),
                shape = RoundedCornerShape(8.dp),
                contentPadding = PaddingValues(horizontal = 8.dp)
            ) {
                ringsToggleLabel()
            }
            // The list toggle appears only when showListToggle is true. Its icon and its close-all
            // or open-all text both follow listExpanded.
            if (showListToggle) {
                Spacer(Modifier.width(6.dp))
                OutlinedButton(
                    onClick = { listExpanded = !listExpanded },
                    modifier = Modifier.height(buttonHeight),
                    shape = RoundedCornerShape(8.dp),
                    contentPadding = PaddingValues(horizontal = 8.dp)
                ) {
                    Icon(
                        if (listExpanded) Icons.Filled.UnfoldLess else Icons.Filled.UnfoldMore,
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                        tint = Spotix.foreground
                    )
                    Spacer(Modifier.width(4.dp))
                    Text(
                        if (listExpanded) stringResource(R.string.close_all) else stringResource(R.string.open_all),
                        color = Spotix.foreground,
                        fontSize = 11.sp
                    )
                }
            }
        }
    }

    // In selection mode, a running count of chosen items appears under the control bar.
    if (selectionMode) {
        Text(stringResource(R.string.selected_count, selectedIds.size), color = Spotix.mutedForeground, fontSize = 11.sp)
    }
}

/**
 * The small label composables share the 11sp button text style so the control bar stays uniform.
 */
@Composable
private fun selectModeLabel() {
    Text(stringResource(R.string.select), color = Spotix.foreground, fontSize = 11.sp)
}

@Composable
private fun selectAllLabel() {
    Text(stringResource(R.string.select_all), color = Spotix.foreground, fontSize = 11.sp)
}

@Composable
private fun cancelSelectionLabel() {
    Text(stringResource(R.string.cancel), color = Spotix.mutedForeground, fontSize = 11.sp)
}

@Composable
private fun ringsToggleLabel() {
    Text(stringResource(R.string.rings), color = Spotix.foreground, fontSize = 11.sp)
}

/**
 * Asks the view model to reload the list that belongs to the given ring key.
 */
private fun reloadSelectedRing(model: AppViewModel, selectedRingKey: String) {
    model.reloadList(selectedRingKey)
}
