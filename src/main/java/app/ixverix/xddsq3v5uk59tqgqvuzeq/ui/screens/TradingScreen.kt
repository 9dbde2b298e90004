/*
 * Shows the user's trading overview: a combined real balance across connected exchanges, a demo
 * account balance with its gain or loss, one row per supported exchange, and a switch for
 * automatic live opening. A single effect keyed on a reload counter loads trading settings first
 * and then, only if some exchange has a key, all balances. Pull-to-refresh, the error retry and
 * the connect sheet each bump that counter to run the load again. Tapping an exchange row opens a
 * bottom sheet that saves (the exchange checks it) or removes that exchange's API keys, then
 * triggers the same reload.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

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
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ixverix.xddsq3v5uk59tqgqvuzeq.R
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.AllBalances
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.BalanceResult
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.TradingSettings
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.AppViewModel
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.InfoBanner
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.SpotixSwitch
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.LoadingBlock
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.ErrorBlock
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.SunsetHeroCard
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.SpotixCard
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.Pill
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.theme.Spotix
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.theme.moneyStyle
import app.ixverix.spotix.ui.screens.deleteExchangeKey
import app.ixverix.spotix.ui.screens.saveExchangeKey
import app.ixverix.spotix.ui.screens.setLiveAutoOpenAndReport
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import java.util.Locale

/** Supported exchanges (key to display name), in display order. */
private val EXCHANGES = listOf(
    "bybit" to "Bybit", "binance" to "Binance", "okx" to "OKX",
    "bitget" to "Bitget", "mexc" to "MEXC", "gateio" to "Gate.io",
)

/**
 * Only these two exchange keys show and require the passphrase field in the connect sheet.
 */
internal fun needsPassphrase(ex: String) = ex == "okx" || ex == "bitget"

/**
 * Formats with US grouping and two decimals, e.g. 1234.5 gives "$1,234.50"; a negative value keeps
 * its minus after the dollar sign, e.g. "$-100.00".
 */
internal fun usd(v: Double) = "$" + String.format(Locale.US, "%,.2f", v)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TradingScreen(vm: AppViewModel) {
    // Scope tied to this composable, used to run the live-auto settings update off the click
    // callback.
    val scope = rememberCoroutineScope()
    // Reload counter: its value is only a key for the loading effect, so incrementing it from
    // anywhere restarts the whole load.
    val reload = remember { mutableIntStateOf(0) }
    var loading by remember { mutableStateOf(true) }
    var refreshing by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // Null until the first load succeeds; the exchange rows and hint below read null settings as
    // nothing connected.
    var settings by remember { mutableStateOf<TradingSettings?>(null) }
    var balances by remember { mutableStateOf<AllBalances?>(null) }
    var balancesLoading by remember { mutableStateOf(false) }
    // Balance failures are kept apart from the screen-wide error, so a failed balance fetch still
    // leaves the rest of the page usable.
    var balErr by remember { mutableStateOf<String?>(null) }
    // Local copy of the auto-open flag so the switch can change at once and be rolled back if
    // saving fails.
    val liveAutoState = remember { mutableStateOf(false) }
    var liveAuto by liveAutoState
    val liveAutoErrorState = remember { mutableStateOf<String?>(null) }
    var liveAutoError by liveAutoErrorState
    // Exchange key and display name of the open sheet; null means no sheet is shown.
    var sheetEx by remember { mutableStateOf<Pair<String, String>?>(null) }

    // Restarts whenever the reload counter changes; a restart cancels a load still running from
    // the previous value.
    LaunchedEffect(reload.intValue) {
        // Without a user id nothing is fetched and the flags are left as they are.
        val uid = vm.userId ?: return@LaunchedEffect
        // The full-screen loader appears only on the first load; later reloads keep the current
        // content on screen while they run.
        if (settings == null) loading = true
        error = null
        try {
            val s = vm.repo.tradingSettings(uid)
            settings = s
            liveAuto = s?.liveAutoOpen == true
            // Cleared before balances are fetched so the page shows as soon as settings arrive,
            // with balance spinners filling in afterwards.
            loading = false
            // True if at least one supported exchange reports a key; a null settings result counts
            // as none connected.
            val hasAny = EXCHANGES.any { s?.hasKey(it.first) == true }
            if (!hasAny) {
                // Nothing connected: show $0 without fetching balances.
                balances = AllBalances(0.0)
            } else {
                balancesLoading = true
                balErr = null
                // Wrapped on its own so a balance error lands in balErr instead of the outer
                // catch, which would replace the whole page with the error block.
                val res = runCatching { vm.repo.allBalances() }
                // On success the old balances stay on screen until the new ones arrive, which lets
                // the hero card keep its last total during a refresh.
                res.getOrNull()?.let { balances = it }
                // On failure balances are cleared, so the hero card shows a dash and the rows lose
                // their equity figures; a cancelled load is no failure and leaves them to the next.
                res.exceptionOrNull()?.let { if (it is CancellationException) throw it; balErr = it.message; balances = null }
                balancesLoading = false
            }
        } catch (e: Exception) {
            // Only the settings fetch, or anything else outside the balance call, ends up here and
            // switches the screen to the error block; a cancelled load leaves the state to the next.
            if (e is CancellationException) throw e
            error = e.message
        }
        // Repeated here so the catch path also leaves the loading state.
        loading = false
        // Ends the pull-to-refresh indicator whichever way the load finished.
        refreshing = false
    }

    when {
        // Order matters: loading wins over error, and content shows only when neither applies.
        loading -> LoadingBlock()
        // Retry bumps the counter, which reruns the loading effect.
        error != null -> ErrorBlock(error!!) { reload.intValue++ }
        else -> PullToRefreshBox(
            isRefreshing = refreshing,
            onRefresh = { refreshing = true; reload.intValue++ },
            modifier = Modifier.fillMaxSize(),
        ) {
            // Every card is capped at 720dp and centred, so wide screens get a single centred
            // column.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                item {
                    // ── Combined real balance ─────────────────────────────────
                    SunsetHeroCard(
                        modifier = Modifier.widthIn(max = 720.dp).fillMaxWidth(),
                    ) {
                        Text(
                            stringResource(R.string.trading_real_balance),
                            color = Spotix.foreground,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold,
                        )
                        Spacer(Modifier.height(6.dp))
                        val total = balances?.total
                        // The spinner shows only while nothing has been loaded yet; during a
                        // refresh the previous total stays visible instead.
                        if (balancesLoading && total == null) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(28.dp),
                                color = Spotix.success,
                                strokeWidth = 2.dp,
                            )
                        } else if (total != null) {
                            Text(usd(total), color = Spotix.foreground, maxLines = 1, style = moneyStyle)
                        } else {
                            // Dash when there is no total, which happens after a failed balance
                            // fetch.
                            Text("—", color = Spotix.foreground.copy(alpha = 0.7f), style = moneyStyle)
                        }
                        Spacer(Modifier.height(24.dp))
                        // Balance fetch error message, set in the loading effect.
                        balErr?.let { Text(it, color = Spotix.destructive, fontSize = 12.sp) }
                        // Same "none connected" test as the loading effect, so the hint appears
                        // exactly when the total was forced to $0.
                        if (EXCHANGES.none { settings?.hasKey(it.first) == true }) {
                            Text(
                                stringResource(R.string.balance_connect_hint),
                                color = Spotix.foreground.copy(alpha = 0.8f),
                                fontSize = 12.sp,
                            )
                        }
                    }
                }

                item {
                    // ── Demo balance ──────────────────────────────────────────
                    SpotixCard(Modifier.widthIn(max = 720.dp).fillMaxWidth(), borderColor = Spotix.primary) {
                        Text(
                            stringResource(R.string.trading_demo_balance),
                            color = Spotix.mutedForeground,
                            style = MaterialTheme.typography.labelSmall,
                        )
                        Spacer(Modifier.height(4.dp))
                        // Shows $0.00 until settings load.
                        Text(
                            usd(settings?.demoBalance ?: 0.0),
                            color = Spotix.foreground,
                            fontSize = 26.sp,
                            fontWeight = FontWeight.Black,
                        )
                        // Read into locals so the null checks below let them be used as plain
                        // numbers.
                        val start = settings?.startingBalance
                        val demo = settings?.demoBalance
                        // Requiring a positive start avoids dividing by zero. Example: start 1000,
                        // demo 1150 gives diff 150, pct 15 and "+$150.00  (+15.00%)" in green;
                        // demo 900 gives "$-100.00  (-10.00%)" in red.
                        if (start != null && demo != null && start > 0.0) {
                            val diff = demo - start
                            val pct = (diff / start) * 100
                            // Only a plus is added by hand; negative values already carry their
                            // minus from the number format.
                            val sign = if (diff >= 0) "+" else ""
                            Text(
                                text = sign + usd(diff) + "  (" + String.format(Locale.US, "%+.2f%%", pct) + ")",
                                color = if (diff >= 0) Spotix.success else Spotix.destructive,
                                fontWeight = FontWeight.SemiBold,
                            )
                        }
                        Spacer(Modifier.height(6.dp))
                        Pill("Spotix Demo", Spotix.primaryGlow)
                    }
                }

                item(content = ComposableSingletonsTradingScreen.exchangesTitleItem)

                // Keyed by exchange key so each row keeps its identity across recompositions and
                // reloads.
                items(
                    EXCHANGES.size,
                    key = ItemKeyAt({ it.first }, EXCHANGES),
                    contentType = ItemContentTypeAt(NoContentType, EXCHANGES),
                ) { index ->
                    val (ex, label) = EXCHANGES[index]
                    val hasKey = settings?.hasKey(ex) == true
                    // Defaults to live on when settings are missing or give no value, so a row
                    // never shows "live off" before data arrives.
                    val live = settings?.liveEnabled(ex) ?: true
                    ExchangeRow(
                        name = label,
                        connected = hasKey,
                        liveOn = live,
                        balance = balances?.exchanges?.get(ex),
                        loadingBalance = hasKey && balancesLoading,
                        onClick = { sheetEx = ex to label },
                        modifier = Modifier.widthIn(max = 720.dp),
                    )
                }

                // Settings switch whose state is saved straight away, independent of the reload
                // cycle.
                item {
                    // ── Live trading toggle ───────────────────────────────────
                    SpotixCard(Modifier.widthIn(max = 720.dp).fillMaxWidth()) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) {
                                Text(stringResource(R.string.trading_live_auto), color = Spotix.foreground, fontWeight = FontWeight.SemiBold)
                                Text(stringResource(R.string.trading_live_auto_body), color = Spotix.mutedForeground, fontSize = 12.sp)
                            }
                            // Updated optimistically: the switch flips at once, the save runs in
                            // the background, and on failure it flips back and shows the message.
                            SpotixSwitch(
                                checked = liveAuto,
                                onChange = { v ->
                                    val uid = vm.userId ?: return@SpotixSwitch
                                    liveAuto = v; liveAutoError = null
                                    // Any failure, including the update throwing, restores the
                                    // previous value !v.
                                    scope.launch { setLiveAutoOpenAndReport(vm, uid, v, liveAutoState, liveAutoErrorState) }
                                },
                                enabled = settings != null,
                            )
                        }
                        // Cleared on the next toggle attempt.
                        liveAutoError?.let { Text(it, color = Spotix.destructive, fontSize = 12.sp) }
                    }
                }
                item(content = ComposableSingletonsTradingScreen.regionNoteItem)
                item(content = ComposableSingletonsTradingScreen.keysNoteItem)
                // Extra space after the last item so it can scroll clear of the bottom edge.
                item { Spacer(Modifier.height(28.dp)) }
            }
        }
    }

    // ── Connect / manage sheet ────────────────────────────────────────────
    sheetEx?.let { (ex, name) ->
        val connected = settings?.hasKey(ex) == true
        // On any change the sheet closes, the counter reloads settings and balances here, and the
        // view model is asked to refresh its own exchange data.
        ConnectExchangeSheet(
            vm = vm, exchange = ex, name = name, connected = connected,
            onDismiss = { sheetEx = null },
            onChanged = { sheetEx = null; reload.intValue++; vm.refreshExchanges() },
        )
    }
}

/**
 * Draws one exchange as a tappable card: a status dot, the name with a status line under it, and a
 * trailing balance or action. Each of the three parts picks the first matching case, so "not
 * connected" always overrides errors, and a balance error overrides the live-off notice.
 */
@Composable
private fun ExchangeRow(
    name: String,
    connected: Boolean,
    liveOn: Boolean,
    balance: BalanceResult?,
    loadingBalance: Boolean,
    onClick: () -> Unit,
    modifier: Modifier,
) {
    // Status dot: muted when not connected, red on a balance error, green otherwise.
    val dot = when {
        // Not connected comes first so a leftover balance entry for an unconnected exchange can't
        // colour the dot.
        !connected -> Spotix.muted
        // Any error text on the balance turns the dot red even when equity is also present.
        balance?.error != null -> Spotix.destructive
        else -> Spotix.success
    }
    // The whole card is the tap target; it always opens the connect sheet for this exchange.
    SpotixCard(modifier.fillMaxWidth(), onClick = onClick, padding = 14.dp) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(10.dp).clip(CircleShape).background(dot))
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
                Text(name, color = Spotix.foreground, fontWeight = FontWeight.SemiBold)
                when {
                    !connected -> Text(stringResource(R.string.trading_not_connected), color = Spotix.mutedForeground, fontSize = 12.sp)
                    // Error text is capped at three lines so a long exchange message can't stretch
                    // the row.
                    balance?.error != null -> Text(balance.error, color = Spotix.destructive, fontSize = 12.sp, maxLines = 3)
                    // Reached only when connected with no balance error.
                    !liveOn -> Text(stringResource(R.string.trading_live_off), color = Spotix.orange, fontSize = 12.sp)
                    else -> Text(stringResource(R.string.trading_tap_manage), color = Spotix.mutedForeground, fontSize = 12.sp)
                }
            }
            when {
                !connected -> Text(stringResource(R.string.trading_connect), color = Spotix.primaryGlow, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                // While balances load, the spinner takes the place of any equity from the previous
                // load.
                loadingBalance -> CircularProgressIndicator(modifier = Modifier.size(18.dp), color = Spotix.primaryGlow, strokeWidth = 2.dp)
                // Equity is shown only when present; a connected exchange with no equity and no
                // load in progress shows a dash.
                balance?.equity != null -> Text(usd(balance.equity), color = Spotix.foreground, fontWeight = FontWeight.Bold)
                else -> Text("—", color = Spotix.mutedForeground)
            }
            Spacer(Modifier.width(4.dp))
            Icon(
                Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null,
                modifier = Modifier.size(18.dp), tint = Spotix.mutedForeground,
            )
        }
    }
}

/**
 * Bottom sheet for one exchange that collects an API key, secret, optional passphrase and testnet
 * choice and saves them through saveExchangeKey, which keeps them only if the exchange accepts
 * them. When the exchange is already connected it also offers disconnecting. One verifying flag
 * locks every input, both buttons and dismissal while a request runs, and success hands control
 * back through onChanged.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ConnectExchangeSheet(
    vm: AppViewModel,
    exchange: String,
    name: String,
    connected: Boolean,
    onDismiss: () -> Unit,
    onChanged: () -> Unit,
) {
    // Opens straight to full height, with no half-open state.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val scope = rememberCoroutineScope()
    val haptic = LocalHapticFeedback.current
    // Field state lives inside the sheet, so it is discarded when the sheet leaves composition and
    // every opening starts empty.
    val apiKeyState = remember { mutableStateOf("") }
    var apiKey by apiKeyState
    val secretState = remember { mutableStateOf("") }
    var secret by secretState
    val passphraseState = remember { mutableStateOf("") }
    var passphrase by passphraseState
    val testnetState = remember { mutableStateOf(false) }
    var testnet by testnetState
    var visible by remember { mutableStateOf(false) }
    val verifyingState = remember { mutableStateOf(false) }
    var verifying by verifyingState
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState

    val labelColor = Spotix.mutedForeground
    // Resolved during composition because stringResource can't be called from the coroutine
    // callbacks that show the toasts.
    val savedMsg = stringResource(R.string.trading_connected_ok)
    val disconnectedMsg = stringResource(R.string.trading_disconnected)
    // Both key and secret need at least 8 characters after trimming: "abcd1234" passes, "abc1234"
    // keeps the button disabled. For the passphrase exchanges a blank passphrase also disables it.
    val canVerify = !verifying && apiKey.trim().length >= 8 && secret.trim().length >= 8 &&
        (!needsPassphrase(exchange) || passphrase.isNotBlank())
    val fieldColors = OutlinedTextFieldDefaults.colors(
        focusedBorderColor = Spotix.primaryGlow,
        unfocusedBorderColor = Spotix.border,
        focusedTextColor = Spotix.foreground,
        unfocusedTextColor = Spotix.foreground,
        focusedLabelColor = Spotix.primaryGlow,
        unfocusedLabelColor = labelColor,
        cursorColor = Spotix.primaryGlow,
    )

    // Dismissal is ignored while a request runs, so its result is always shown on an open sheet.
    ModalBottomSheet(onDismissRequest = { if (!verifying) onDismiss() }, sheetState = sheetState, containerColor = Spotix.card) {
        Column(
            Modifier.fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .imePadding()
                .navigationBarsPadding()
                .padding(horizontal = 20.dp)
                .padding(bottom = 20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The exchange's display name is substituted into the title format string.
            Text(String.format(stringResource(R.string.trading_connect_title), name), color = Spotix.foreground, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
            Text(stringResource(R.string.trading_connect_body), color = labelColor, fontSize = 13.sp)

            // The key stays readable (no masking) but uses a password keyboard without
            // autocorrect; editing any field clears the last error.
            OutlinedTextField(
                value = apiKey, onValueChange = { apiKey = it; error = null },
                label = ComposableSingletonsTradingScreen.apiKeyLabel, singleLine = true,
                modifier = Modifier.fillMaxWidth(), enabled = !verifying,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, autoCorrectEnabled = false),
                colors = fieldColors,
            )
            OutlinedTextField(
                value = secret, onValueChange = { secret = it; error = null },
                label = ComposableSingletonsTradingScreen.apiSecretLabel, singleLine = true,
                modifier = Modifier.fillMaxWidth(), enabled = !verifying,
                visualTransformation = if (visible) VisualTransformation.None else PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, autoCorrectEnabled = false),
                trailingIcon = {
                    IconButton(onClick = { visible = !visible }) {
                        // One visibility flag controls both the secret and the passphrase fields.
                        Icon(if (visible) Icons.Filled.VisibilityOff else Icons.Filled.Visibility, contentDescription = stringResource(if (visible) R.string.hide else R.string.show), tint = labelColor)
                    }
                },
                colors = fieldColors,
            )
            // The passphrase field is shown only for the exchanges that need it; otherwise the
            // empty passphrase is still passed along after trimming.
            if (needsPassphrase(exchange)) {
                OutlinedTextField(
                    value = passphrase, onValueChange = { passphrase = it; error = null },
                    label = ComposableSingletonsTradingScreen.passphraseLabel, singleLine = true,
                    modifier = Modifier.fillMaxWidth(), enabled = !verifying,
                    visualTransformation = if (visible) VisualTransformation.None else PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, autoCorrectEnabled = false),
                    colors = fieldColors,
                )
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.trading_testnet), modifier = Modifier.weight(1f), color = Spotix.foreground)
                // Chooses the testnet flag sent with the save call.
                SpotixSwitch(checked = testnet, onChange = { testnet = it }, enabled = !verifying)
            }
            error?.let { InfoBanner(it, Spotix.destructive, Modifier.fillMaxWidth()) }

            // The exchange checks the key while saving it; a refused key leaves its reason in error
            // and the sheet open, so the user can edit and try again.
            Button(
                onClick = {
                    verifying = true; error = null
                    scope.launch {
                        saveExchangeKey(vm, exchange, haptic, savedMsg, name, onChanged, apiKeyState, secretState, passphraseState, testnetState, errorState, verifyingState)
                    }
                },
                enabled = canVerify,
                modifier = Modifier.fillMaxWidth().height(50.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Spotix.primary),
            ) {
                // The button label swaps to a spinner and "verifying" text for the length of the
                // request.
                if (verifying) {
                    CircularProgressIndicator(modifier = Modifier.size(18.dp), color = Spotix.foreground, strokeWidth = 2.dp)
                    Spacer(Modifier.width(8.dp))
                    Text(stringResource(R.string.trading_verifying))
                } else {
                    Text(stringResource(R.string.trading_verify_connect), fontWeight = FontWeight.Bold)
                }
            }

            // Disconnect appears only for an exchange that already has a key, and shares the
            // verifying flag so it can't run alongside a connect.
            if (connected) {
                OutlinedButton(
                    onClick = {
                        verifying = true; error = null
                        scope.launch {
                            // On success the same message-and-onChanged path as connecting runs,
                            // which closes the sheet and reloads the screen.
                            deleteExchangeKey(vm, exchange, disconnectedMsg, name, onChanged, errorState, verifyingState)
                        }
                    },
                    enabled = !verifying,
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                    shape = RoundedCornerShape(12.dp),
                    content = ComposableSingletonsTradingScreen.disconnectButtonContent,
                )
            }
        }
    }
}
