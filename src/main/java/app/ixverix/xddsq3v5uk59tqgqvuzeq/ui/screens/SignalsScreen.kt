/*
 * Shows the signals screen: a header card with one ring per status and, below it, the list of
 * signals for the selected status. The status is kept here, survives recreation, and drives
 * effects that load that list and the per-status counts, clear the selection, and fetch live
 * prices for pending signals. Header and list share selection, alert expansion and scanning state
 * through callbacks that write back into this composable's state. The list is dropped from the
 * layout while the header shows its tall variant.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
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
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.GpsFixed
import androidx.compose.material.icons.filled.Radar
import androidx.compose.material.icons.filled.ShowChart
import androidx.compose.material.icons.filled.UnfoldLess
import androidx.compose.material.icons.filled.UnfoldMore
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.ixverix.xddsq3v5uk59tqgqvuzeq.R
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.Signal
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.AppViewModel
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.DashboardState
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.SignalListState
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.GaugeRing
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.Pill
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.SpotixCard
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.formatDateTime
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.formatDuration
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.formatPercent
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.formatPrice
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.statusColor
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.statusLabel
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.theme.Spotix
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.theme.priceStyle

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
    // The holders themselves go to the cards, whose remembered tap handlers read them at tap time.
    val selectionModeState = remember { mutableStateOf(false) }
    var selectionMode by selectionModeState
    val selectedIdsState = remember { mutableStateOf<Set<String>>(emptySet()) }
    var selectedIds by selectedIdsState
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

    // Live price updates — for pending signals only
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
        // ── Header (Card) ──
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
                        vm.showMessage(deleted)
                        selectedIds = emptySet()
                        selectionMode = false
                    }
                },
                onForceScan = forceScan,
                onAlertsExpandedChange = { alertsExpanded = it },
                onShowTallHeaderChange = { showTallHeader = it },
                onSelectionModeChange = { selectionMode = it },
                onSelectedIdsChange = { selectedIds = it }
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
                    // onRefreshPrices bumps fetchTick to rerun the price effect.
                    ListSection(
                        vm = vm,
                        currentState = currentState,
                        status = status,
                        livePrices = livePrices,
                        selectionMode = selectionModeState,
                        selectedIds = selectedIdsState,
                        alertsExpanded = alertsExpanded,
                        scanning = scanning,
                        isAdmin = isAdmin,
                        onSignal = onSignal,
                        onForceScan = forceScan,
                        onRefreshPrices = { fetchTick++ },
                    )
                }
            }
        }
    }
}

/**
 * Hands a value and its change callback to the pieces below that read and write state holders, so
 * their writes land in [SignalsScreen]'s own state.
 */
private class StateRelay<T>(private val current: T, private val onChange: (T) -> Unit) : MutableState<T> {
    override var value: T
        get() = current
        set(v) = onChange(v)
    override fun component1(): T = current
    override fun component2(): (T) -> Unit = onChange
}

/**
 * The header card body: rings sized by headerHeight, the summary row and the control bar of
 * [signalsCardContent]. Scan, select and delete are offered to admins; the open-all toggle expands
 * every card for pro members.
 */
@Composable
private fun ColumnScope.HeaderSection(
    vm: AppViewModel,
    status: String,
    rings: List<SignalRing>,
    serverCounts: Map<String, Int>,
    listStateMap: Map<String, SignalListState>,
    total: Int,
    headerHeight: Dp,
    dash: DashboardState,
    dangerColor: Color,
    currentState: SignalListState?,
    selectionMode: Boolean,
    isAdmin: Boolean,
    isPro: Boolean,
    selectedIds: Set<String>,
    alertsExpanded: Boolean,
    scanning: Boolean,
    showTallHeader: Boolean,
    onStatusChange: (String) -> Unit,
    onBulkDelete: () -> Unit,
    onForceScan: () -> Unit,
    onAlertsExpandedChange: (Boolean) -> Unit,
    onShowTallHeaderChange: (Boolean) -> Unit,
    onSelectionModeChange: (Boolean) -> Unit,
    onSelectedIdsChange: (Set<String>) -> Unit,
) {
    signalsCardContent(
        model = vm,
        fallbackColor = dangerColor,
        dashboard = rememberUpdatedState(dash),
        rings = rings,
        maxTotal = total,
        ringSize = headerHeight.value,
        selectedRing = StateRelay(status, onStatusChange),
        statusCounts = rememberUpdatedState(serverCounts),
        listStates = rememberUpdatedState(listStateMap),
        showScanButton = isAdmin,
        onForceScan = onForceScan,
        listState = currentState,
        filterKey = "",
        selectionModeState = StateRelay(selectionMode, onSelectionModeChange),
        scanningState = rememberUpdatedState(scanning),
        selectedIdsState = StateRelay(selectedIds, onSelectedIdsChange),
        showListToggle = isPro,
        ringsExpandedState = StateRelay(showTallHeader, onShowTallHeaderChange),
        listExpandedState = StateRelay(alertsExpanded, onAlertsExpandedChange),
    )
}

/**
 * The list below the header: [SignalsContent] with one [SignalsItemContent] card per signal. A
 * price tick from a card reruns the live price fetch, and unlock feedback is shown as a toast.
 */
@Composable
private fun BoxScope.ListSection(
    vm: AppViewModel,
    currentState: SignalListState?,
    status: String,
    livePrices: Map<String, Double>,
    selectionMode: MutableState<Boolean>,
    selectedIds: MutableState<Set<String>>,
    alertsExpanded: Boolean,
    scanning: Boolean,
    isAdmin: Boolean,
    onSignal: (Signal) -> Unit,
    onForceScan: () -> Unit,
    onRefreshPrices: () -> Unit,
) {
    val feedback = remember { mutableStateOf("") }
    val priceTick = remember { mutableIntStateOf(0) }
    LaunchedEffect(priceTick.intValue) { if (priceTick.intValue > 0) onRefreshPrices() }
    LaunchedEffect(feedback.value) { if (feedback.value.isNotEmpty()) { vm.showMessage(feedback.value); feedback.value = "" } }
    val statusState = StateRelay(status) {}
    SignalsContent(
        listState = currentState,
        model = vm,
        feedback = feedback,
        selectedId = remember { mutableStateOf(null) },
        expandedId = remember { mutableStateOf(null) },
        showDetails = remember { mutableStateOf(false) },
        searchQuery = remember { mutableStateOf(null) },
        visibleCount = remember { mutableIntStateOf(0) },
        showAi = isAdmin,
        onAiClick = onForceScan,
        aiActive = rememberUpdatedState(scanning),
        status = statusState,
        itemContent = SignalsItemContent(
            currentState?.items ?: emptyList(), onSignal, vm, statusState, StateRelay(livePrices) {},
            StateRelay(alertsExpanded) {}, selectionMode, selectedIds, priceTick,
        ),
    )
}

/*
 * Draws the body of the signals card inside a Column: a tappable daily success-rate summary, a
 * centred row of gauge rings (one per signal status), and a control bar for scanning, multi-select
 * deletion and expand/collapse toggles. The caller owns all of this UI state and passes it in as
 * State and MutableState holders. The code reads these through property delegates and writes back
 * to them on clicks, so the caller recomposes with the new values. Counts come from the view
 * model's status counts or its loaded lists, and refresh and delete requests go back to the view
 * model.
 */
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
                        contentPadding = PaddingValues(horizontal = 8.dp),
                        content = ComposableSingletonsSignalsScreen.selectWordContent
                    )
                } else {
                    // Select all takes ids only from the listState passed in, meaning the visible
                    // list. It replaces any earlier selection, and a null list or null items
                    // yields an empty set.
                    TextButton(onClick = { selectedIds = listState?.items?.map { it.id }?.toSet() ?: emptySet() }, content = ComposableSingletonsSignalsScreen.selectAllContent)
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
                    TextButton(onClick = { selectionMode = false; selectedIds = emptySet() }, content = ComposableSingletonsSignalsScreen.cancelContent)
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
                contentPadding = PaddingValues(horizontal = 8.dp),
                content = ComposableSingletonsSignalsScreen.fullscreenContent
            )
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
 * Asks the view model to reload the list that belongs to the given ring key.
 */
private fun reloadSelectedRing(model: AppViewModel, selectedRingKey: String) {
    model.reloadList(selectedRingKey)
}

/*
 * Passes the current text held in a state to the view model when reloading or paging the list, and
 * draws a small stacked bar chart of per-day pairs on a fixed-size canvas.
 */
// Reload and load-more callbacks for the signals list; the state holds the shown status.
internal fun retryFromError(model: AppViewModel, state: MutableState<String>) {
    model.reloadList(state.value)
}

internal fun loadMoreSignals(model: AppViewModel, state: MutableState<String>) {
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

/*
 * Shows one trading signal as a scrollable modal bottom sheet. It has a header with an icon, the
 * symbol, direction and status pills and the confidence, then a card of price levels and a card of
 * detail rows. Optional breakeven and engine sections follow, and a button at the end copies the
 * signal's levels. One accent colour, chosen from signal.isLong, is shared by the header icon, the
 * direction pill and the level card's border. Closing the sheet is left to the caller through
 * onDismiss.
 */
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
    // The success colour is used when isLong is true and the destructive colour otherwise, and
    // every accent-tinted element below follows this single choice.
    val accent = if (signal.isLong) Spotix.success else Spotix.destructive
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
                ) { Icon(if (signal.isLong) Icons.AutoMirrored.Filled.TrendingUp else Icons.AutoMirrored.Filled.TrendingDown, null, tint = accent) }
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
            SpotixCard(modifier = Modifier.fillMaxWidth(), borderColor = accent) {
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
            // copySignalToClipboard, which does the copying.
            OutlinedButton(
                onClick = { copySignalToClipboard(ctx, copiedText, signal) },
                modifier = Modifier.fillMaxWidth().height(50.dp),
                shape = RoundedCornerShape(Spotix.radius),
                content = ComposableSingletonsSignalsScreen.copySignalContent
            )
        }
    }
}

/*
 * Private helpers for a signals screen. One formats a signal's levels as plain text, puts it on
 * the system clipboard and shows a caller-supplied toast. One lays out a labelled price row with
 * an optional delta. One wraps a list of tags into spaced pills.
 */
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
        Text(label, color = Spotix.mutedForeground, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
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
        values.forEach { Pill(it.replace('_', ' '), Spotix.primaryGlow) }
    }
}
