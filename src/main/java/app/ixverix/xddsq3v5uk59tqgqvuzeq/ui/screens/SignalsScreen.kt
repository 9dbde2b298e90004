/*
 * Shows the signals screen: a header card with one ring per status and, below it, the list of
 * signals for the selected status. The status is kept here, survives recreation, and drives
 * effects that load that list and the per-status counts, clear the selection, and fetch live
 * prices for pending signals. Header and list share selection, alert expansion and scanning state
 * through callbacks that write back into this composable's state. The list is dropped from the
 * layout while the header shows its tall variant.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.TrendingDown
import androidx.compose.material.icons.filled.GpsFixed
import androidx.compose.material.icons.filled.ShowChart
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import app.ixverix.xddsq3v5uk59tqgqvuzeq.R
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.Signal
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.AppViewModel
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.SpotixCard
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.theme.Spotix

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SignalsScreen(
    vm: AppViewModel,
    initialStatus: String,
    onSignal: (Signal) -> Unit
) {
    // Keyed on initialStatus, so a new initialStatus from the caller resets the tab, while a tab
    // the user picked survives configuration changes.
    var status by rememberSaveable(initialStatus) { mutableStateOf(initialStatus) }
    val lists by vm.lists.collectAsStateWithLifecycle()
    val statusCounts by vm.statusCounts.collectAsStateWithLifecycle()
    val dash by vm.dashboard.collectAsStateWithLifecycle()
    val role by vm.role.collectAsStateWithLifecycle()
    val profile by vm.profile.collectAsStateWithLifecycle()
    // A null profile gives a null plan, which matches neither check, so such a user is pro only if
    // the role is admin.
    val isAdmin = role == "admin" || profile.profile?.plan == "admin"
    val isPro = isAdmin || profile.profile?.plan in setOf("pro", "enterprise", "admin")
    var selectionMode by remember { mutableStateOf(false) }
    var selectedIds by remember { mutableStateOf<Set<String>>(emptySet()) }
    var alertsExpanded by remember { mutableStateOf(false) }
    val scanning by vm.scanning.collectAsStateWithLifecycle()
    var livePrices by remember { mutableStateOf<Map<String, Double>>(emptyMap()) }
    var fetchTick by remember { mutableIntStateOf(0) }
    val scanDone = stringResource(R.string.scan_done)
    val scanNone = stringResource(R.string.scan_none)
    // Remembered against the view model and both strings, so the lambda passed to header and list
    // keeps its identity across recompositions.
    val forceScan = remember(vm, scanDone, scanNone) {
        { vm.forceScan(scanDone, scanNone) }
    }
    // The header grows from 64.dp to 92.dp in its tall variant; the list is hidden meanwhile.
    val headerHeightDefault = 64.dp
    var showTallHeader by remember { mutableStateOf(false) }
    val headerHeight = if (showTallHeader) 92.dp else headerHeightDefault
    val deleted = stringResource(R.string.signals_deleted)
    // Also runs on first composition, so the initial tab loads its list and the counts without any
    // tap.
    LaunchedEffect(status) {
        vm.ensureList(status)
        vm.loadStatusCounts()
    }

    // Clear selection when status changes (tab)
    LaunchedEffect(status) {
        // This repeats the reset in onStatusChange, so a status set another way, such as a new
        // initialStatus, also starts with nothing selected.
        selectionMode = false
        selectedIds = emptySet()
    }

    val currentState = lists[status]
    val serverCounts = statusCounts

    // Live narx yangilanishi — faqat pending signallar ustida
    val currentItems = lists[status]?.items ?: emptyList()
    // The key joins the distinct symbols of all items, not only pending ones, so the effect reruns
    // whenever the shown symbol set changes. fetchTick lets the list force a rerun.
    LaunchedEffect(status, currentItems.map { it.symbol }.distinct().joinToString(","), fetchTick) {
        // Caps the fetch at 12 distinct pending symbols in list order. For example, 20 pending
        // items over 15 symbols fetch only the first 12 symbols.
        val symbols = currentItems
            .filter { it.status == "pending" }
            .map { it.symbol }
            .distinct()
            .take(12)
        if (symbols.isEmpty()) return@LaunchedEffect
        // Prices are fetched one after another. A symbol whose fetch returns null is left out, and
        // its previous price, if any, is kept.
        val results = symbols.mapNotNull { sym ->
            vm.fetchLivePrice(sym)?.let { sym to it }
        }.toMap()
        // The map is merged rather than replaced, so prices of symbols no longer shown stay and
        // fresh values overwrite old ones.
        if (results.isNotEmpty()) livePrices = livePrices + results
    }

    val dangerColor = Color(0xFFE5484D)

    // The expired ring exists only for admins, which also keeps expired signals out of the total
    // below.
    val rings = buildList {
        add(SignalRing("successful", R.string.tab_successful, Spotix.success, Icons.Filled.GpsFixed, dash.dailyWins))
        add(SignalRing("pending", R.string.tab_live, Spotix.orange, Icons.Filled.Visibility, dash.dailyPending))
        add(SignalRing("unsuccessful", R.string.tab_unsuccessful, dangerColor, Icons.AutoMirrored.Filled.TrendingDown, dash.dailyLosses))
        if (isAdmin) {
            add(SignalRing("expired", R.string.tab_expired, Spotix.primaryGlow, Icons.Filled.ShowChart, dash.dailyExpired))
        }
    }

    // Each ring counts the server figure first, then the size of the loaded list, then 0. With
    // serverCounts {successful: 5}, 3 loaded pending items and nothing for unsuccessful, the total
    // is 5 + 3 + 0 = 8.
    val total = rings.sumOf { ring -> serverCounts[ring.key] ?: lists[ring.key]?.items?.size ?: 0 }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // ── Header (Karta) ──
        SpotixCard(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 10.dp),
            padding = 14.dp
        ) {
            HeaderSection(
                vm = vm,
                status = status,
                rings = rings,
                serverCounts = serverCounts,
                listStateMap = lists,
                total = total,
                headerHeight = headerHeight,
                dash = dash,
                dangerColor = dangerColor,
                currentState = currentState,
                selectionMode = selectionMode,
                isAdmin = isAdmin,
                isPro = isPro,
                selectedIds = selectedIds,
                alertsExpanded = alertsExpanded,
                scanning = scanning,
                showTallHeader = showTallHeader,
                onStatusChange = {
                    status = it
                    selectionMode = false
                    selectedIds = emptySet()
                },
                onBulkDelete = {
                    vm.deleteSignals(selectedIds.toList()) {
                        // Runs only when deleteSignals calls back, so the selection stays visible
                        // until the delete finishes. The ids sent are those selected at tap time.
                        vm.showToast(deleted)
                        selectedIds = emptySet()
                        selectionMode = false
                    }
                },
                onForceScan = forceScan,
                onAlertsExpandedChange = { alertsExpanded = it },
                onShowTallHeaderChange = { showTallHeader = it }
            )
        }

        // ── List (only when header is in compact mode) ─────────────────
        if (!showTallHeader) {
            // weight(1f) gives the list all the column height the header leaves.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentAlignment = Alignment.TopStart
            ) {
                // The pull indicator shows only while reloading a list that already has items, so
                // a first load with no items does not show it.
                PullToRefreshBox(
                    isRefreshing = currentState?.loading == true && currentState.items.isNotEmpty(),
                    onRefresh = { vm.refreshList(status) },
                    modifier = Modifier.fillMaxSize(),
                ) {
                    // onRefreshPrices bumps fetchTick to rerun the price effect. Leaving selection
                    // mode also clears the selected ids.
                    ListSection(
                        vm = vm,
                        currentState = currentState,
                        status = status,
                        livePrices = livePrices,
                        selectionMode = selectionMode,
                        selectedIds = selectedIds,
                        alertsExpanded = alertsExpanded,
                        scanning = scanning,
                        isAdmin = isAdmin,
                        onSignal = onSignal,
                        onForceScan = forceScan,
                        onRefreshPrices = { fetchTick++ },
                        onSelectionModeChange = {
                            selectionMode = it
                            if (!it) selectedIds = emptySet()
                        },
                        onSelectedIdsChange = { selectedIds = it }
                    )
                }
            }
        }
    }
}
