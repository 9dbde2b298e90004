/*
 * Builds the app's main shell: a top bar, a bottom navigation bar with a raised center logo
 * button, and a fading content area that swaps between tab screens. MainScreen owns the navigation
 * state: the selected tab, the status filter handed to the signals list, the open detail signal
 * and the open sheet. It passes lambdas down so child screens change that state instead of holding
 * their own copies. Toast keys from the view model become snackbar messages, and overlays are
 * composed after the scaffold. SpotixTopBar loads an unread-notification count on its own and
 * manages its own notifications and support sheets.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.ixverix.xddsq3v5uk59tqgqvuzeq.R
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.Signal
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.AppViewModel
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.PrismBackground
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.spotixFieldColors
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.theme.Spotix
import kotlinx.coroutines.launch

@Composable
fun MainScreen(vm: AppViewModel) {
    // Saveable so the selected tab survives configuration changes and process recreation; it
    // starts on Dashboard.
    var tab by rememberSaveable { mutableStateOf(MainTab.Dashboard) }
    // Status filter passed to SignalsScreen. The Dashboard callback sets it before switching tabs,
    // so the Signals tab opens already filtered. It starts as "pending".
    var pendingStatus by rememberSaveable { mutableStateOf("pending") }
    // Held with plain remember rather than rememberSaveable, so an open signal detail is dropped
    // when the activity is recreated, while the tab and sheet survive.
    var detailSignal by remember { mutableStateOf<Signal?>(null) }
    // Key of the open full-screen sheet. Only "admin", "upgrade" and "referrals" render anything
    // below, and null means no sheet is open.
    var sheet by rememberSaveable { mutableStateOf<String?>(null) }
    val haptics = LocalHapticFeedback.current
    val snackbar = remember { SnackbarHostState() }
    val toast by vm.toast.collectAsStateWithLifecycle()
    val role by vm.role.collectAsStateWithLifecycle()
    val profile by vm.profile.collectAsStateWithLifecycle()
    // Recomputed only when the role or profile.profile changes, since those are the remember keys;
    // between changes the cached result is reused.
    val showTrading = remember(role, profile.profile) { vm.hasTitanExtras() }
    // Trading is never a side tab; it only appears as the center button
    val visibleTabs = MainTab.entries.filterNot { it == MainTab.Trading }
    // If Trading access is lost while the Trading tab is selected, fall back to Dashboard so the
    // content never shows a tab the center button no longer points to.
    LaunchedEffect(showTrading) {
        if (!showTrading && tab == MainTab.Trading) tab = MainTab.Dashboard
    }
    // Resolved here because stringResource can only be called during composition, not inside the
    // LaunchedEffect coroutine below.
    val updatedMsg = stringResource(R.string.updated)
    val mustChangeMsg = stringResource(R.string.must_change_password)

    // Runs each time the toast value changes. The key is consumed on the view model before the
    // snackbar is shown, and showSnackbar suspends until the message is dismissed: it runs in the
    // screen's scope, since consuming the key restarts this effect.
    val snackScope = rememberCoroutineScope()
    LaunchedEffect(toast) {
        toast?.let { key ->
            vm.consumeToast()
            // Known keys map to localized text; any other key is shown as-is, so a raw message
            // passed as a toast appears verbatim.
            val text = when (key) {
                "updated" -> updatedMsg
                "must_change_password" -> mustChangeMsg
                else -> key
            }
            snackScope.launch { snackbar.showSnackbar(text) }
        }
    }

    // The sheets and the detail sheet are composed after this block, so they sit on top of the
    // whole scaffold, bars included.
    PrismBackground {
        Scaffold(
            topBar = {
                SpotixTopBar(
                    vm = vm,
                    onMenu = { tab = MainTab.Settings },
                    onNotifications = { },
                    onSupport = { },
                    onOpenUpgrades = { sheet = "upgrade" },
                )
            },
            bottomBar = {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .navigationBarsPadding()
                        .padding(start = 10.dp, end = 10.dp, top = 18.dp, bottom = 6.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Pill-shaped bar: half the visible tabs on the left, the logo button in a
                    // fixed 70dp slot, and the rest on the right. The side tabs share the
                    // remaining width equally through weight(1f).
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(68.dp)
                            .background(Spotix.card.copy(alpha = 0.97f), RoundedCornerShape(26.dp))
                            .border(
                                1.dp,
                                Brush.horizontalGradient(
                                    listOf(
                                        Spotix.pink.copy(alpha = 0.35f),
                                        Spotix.border,
                                        Spotix.orange.copy(alpha = 0.3f),
                                    ),
                                ),
                                RoundedCornerShape(26.dp),
                            )
                            .padding(horizontal = 4.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Integer division puts the extra tab on the right when the count is odd.
                        // With four visible tabs half is 2, giving two per side; with five, half
                        // is still 2, leaving three on the right.
                        val half = visibleTabs.size / 2
                        visibleTabs.take(half).forEach { item ->
                            val selected = tab == item
                            BottomTabItem(item, selected, Modifier.weight(1f)) {
                                // Haptic feedback fires only when the tap actually changes the
                                // tab, so tapping the selected tab is silent but still reassigns
                                // it.
                                if (tab != item) haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                                tab = item
                            }
                        }

                        // Without Trading access the center logo just selects Dashboard. Dashboard
                        // can then be reached from both the center button and its side tab, and
                        // both show as selected together.
                        val centerTab = if (showTrading) MainTab.Trading else MainTab.Dashboard
                        val centerSelected = tab == centerTab
                        Box(
                            modifier = Modifier.width(70.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            // Lifted 14dp upward so the circular logo overlaps the top edge of the
                            // bar; its border grows from 1.5dp to 2.5dp while its tab is selected.
                            Box(
                                modifier = Modifier
                                    .offset(y = (-14).dp)
                                    .size(56.dp)
                                    .clip(RoundedCornerShape(50))
                                    .background(Spotix.background)
                                    .border(
                                        if (centerSelected) 2.5.dp else 1.5.dp,
                                        Brush.sweepGradient(
                                            listOf(
                                                Spotix.pink,
                                                Spotix.orange,
                                                Spotix.cyan,
                                                Spotix.pink,
                                            ),
                                        ),
                                        RoundedCornerShape(50),
                                    )
                                    .clickable {
                                        // Same rule as the side tabs: vibrate only on an actual
                                        // change of tab.
                                        if (tab != centerTab) haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                                        tab = centerTab
                                    },
                                contentAlignment = Alignment.Center,
                            ) {
                                Image(
                                    painterResource(R.drawable.spotix_logo),
                                    null,
                                    modifier = Modifier.size(48.dp).clip(RoundedCornerShape(50)),
                                    contentScale = ContentScale.Fit,
                                )
                            }
                        }

                        // Takes every tab after the first half, mirroring take(half) above so each
                        // visible tab appears exactly once.
                        visibleTabs.drop(half).forEach { item ->
                            val selected = tab == item
                            BottomTabItem(item, selected, Modifier.weight(1f)) {
                                if (tab != item) haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                                tab = item
                            }
                        }
                    }
                }
            },
            snackbarHost = { SnackbarHost(snackbar) },
            containerColor = Color.Transparent,
        ) { padding ->
            Box(modifier = Modifier.fillMaxSize().padding(padding)) {
                // Keyed on the tab value, so switching tabs cross-fades the old and new screens.
                // The outgoing screen leaves composition after the fade, so its plainly remembered
                // state is not kept.
                AnimatedContent(
                    targetState = tab,
                    transitionSpec = { fadeIn() togetherWith fadeOut() },
                    label = "tabs",
                ) { current ->
                    when (current) {
                        // Dashboard gets three callbacks in order: open a signal's detail sheet,
                        // jump to Signals filtered by a status, and open the admin sheet.
                        MainTab.Dashboard -> DashboardScreen(
                            vm,
                            { detailSignal = it },
                            { status ->
                                pendingStatus = status
                                // Set after pendingStatus, so SignalsScreen receives the new
                                // filter in the same recomposition that shows it.
                                tab = MainTab.Signals
                            },
                            { sheet = "admin" },
                        )
                        MainTab.Signals -> SignalsScreen(
                            vm,
                            pendingStatus,
                            { detailSignal = it },
                        )
                        MainTab.Analytics -> AnalyticsScreen(vm)
                        MainTab.Trading -> TradingScreen(vm)
                        // Settings may request any sheet key; keys other than the three handled
                        // below open nothing.
                        MainTab.Settings -> SettingsScreen(
                            vm,
                            { sheet = it },
                        )
                    }
                }
            }
        }
    }

    // Each sheet's dismiss callback clears the key, which removes the sheet from composition on
    // the next recomposition.
    when (sheet) {
        "admin" -> AdminScreen(vm) { sheet = null }
        "upgrade" -> UpgradeScreen(vm) { sheet = null }
        "referrals" -> ReferralsScreen(vm) { sheet = null }
    }
    // Shown whenever Dashboard or Signals sets a signal, and cleared by its own dismiss callback.
    // It can be open at the same time as a sheet and is composed after it.
    detailSignal?.let { signal ->
        SignalDetailSheet(signal) { detailSignal = null }
    }
    // A profile held by must_change_password gets no further than this panel: a new password
    // releases it, or the user signs out.
    if (profile.profile?.mustChangePassword == true) PasswordChangePanel(vm)
}

/** Asks for a new password for a profile that must change it; the only other way out is signing out. */
@Composable
private fun PasswordChangePanel(vm: AppViewModel) {
    var password by remember { mutableStateOf("") }
    var saving by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    AlertDialog(
        onDismissRequest = {},
        title = { Text(stringResource(R.string.must_change_password), color = Spotix.foreground, fontWeight = FontWeight.Bold) },
        text = {
            Column {
                OutlinedTextField(
                    password, { password = it },
                    label = ComposableSingletonsPanels.newPasswordLabel,
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    colors = spotixFieldColors(),
                )
                error?.let { Text(it, color = Spotix.destructive, fontSize = 12.sp) }
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    saving = true
                    error = null
                    scope.launch {
                        vm.updatePassword(password)
                            .onSuccess { vm.showMessage("updated") }
                            .onFailure { error = it.message }
                        saving = false
                    }
                },
                enabled = !saving && password.isNotEmpty(),
                colors = ButtonDefaults.buttonColors(containerColor = Spotix.primary, contentColor = Color.White),
                content = ComposableSingletonsPanels.changePasswordButtonContent,
            )
        },
        dismissButton = { TextButton(onClick = { vm.signOut() }, content = ComposableSingletonsPanels.signOutButtonContent) },
        containerColor = Spotix.card,
    )
}

/**
 * One side tab of the bottom bar: an icon over a single-line label, with a gradient pill behind it
 * when selected.
 */
@Composable
private fun BottomTabItem(
    tab: MainTab,
    selected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    val tint = if (selected) Color.White else Spotix.mutedForeground
    // The unselected state uses a fully transparent gradient rather than no background, so the
    // modifier chain stays the same in both states.
    val pillBg = if (selected) {
        Brush.linearGradient(listOf(Spotix.pink, Spotix.coral))
    } else {
        Brush.linearGradient(listOf(Color.Transparent, Color.Transparent))
    }
    // Modifier order matters. The outer padding insets the pill from its neighbours, clip and
    // background draw the pill, clickable makes only the pill tappable, and the inner padding
    // spaces the content inside it.
    Column(
        modifier = modifier
            .padding(horizontal = 3.dp, vertical = 6.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(pillBg)
            .clickable(onClick = onClick)
            .padding(vertical = 6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        Icon(
            imageVector = tab.icon,
            contentDescription = null,
            modifier = Modifier.size(22.dp),
            tint = tint,
        )
        Spacer(Modifier.height(2.dp))
        Text(
            stringResource(tab.titleRes),
            color = tint,
            fontSize = 10.sp,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
            maxLines = 1,
        )
    }
}

/**
 * Top bar with a menu button, the wordmark, a notifications button carrying an unread badge and a
 * support button; it owns the open state of the notifications and support sheets itself.
 */
@Composable
private fun SpotixTopBar(
    vm: AppViewModel,
    onMenu: () -> Unit,
    onNotifications: () -> Unit,
    onSupport: () -> Unit,
    onOpenUpgrades: () -> Unit,
) {
    // Only the size of the active list is used, as the trigger for reloading the unread count.
    val state by vm.dashboard.collectAsStateWithLifecycle()
    val activeCount = state.active.size
    // Starts at 0, so no badge is shown until the first fetch finishes.
    var unread by remember { mutableStateOf(0) }
    var showNotif by remember { mutableStateOf(false) }
    var showSupport by remember { mutableStateOf(false) }
    val notificationsLabel = stringResource(R.string.notifications)
    val supportLabel = stringResource(R.string.support)
    // Reload the unread count whenever the number of active signals changes, and when the
    // notifications sheet opens or closes, so the badge follows what was read or deleted there.
    LaunchedEffect(activeCount, showNotif) {
        // Any exception from fetching notifications is caught and the count falls back to 0, which
        // hides the badge instead of failing the effect.
        unread = runCatching {
            vm.fetchNotifications().count { !it.isRead }
        }.getOrDefault(0)
    }
    Column(modifier = Modifier.fillMaxWidth().statusBarsPadding()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 10.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onMenu, content = MainScreenComposables.menuIcon)
            // Weight 1 gives the wordmark all the width left over by the three icon buttons,
            // pushing notifications and support to the right edge.
            Box(modifier = Modifier.weight(1f)) {
                Image(
                    painterResource(R.drawable.spotix_wordmark),
                    contentDescription = "Spotix",
                    modifier = Modifier.height(38.dp),
                    contentScale = ContentScale.Fit,
                )
            }
            IconButton(onClick = { showNotif = true }, modifier = Modifier.semantics { contentDescription = notificationsLabel }) {
                // The badge is hidden at 0 and its text is capped: 3 shows "3", 12 shows "9+".
                BadgedBox(badge = {
                    if (unread > 0) Badge(containerColor = Color(0xFFE5484D)) { Text(if (unread > 9) "9+" else unread.toString()) }
                }, content = MainScreenComposables.notificationsIcon)
            }
            IconButton(onClick = { showSupport = true }, modifier = Modifier.semantics { contentDescription = supportLabel }, content = MainScreenComposables.headphonesIcon)
        }
        // Hairline accent under the top bar
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp)
                .background(
                    Brush.horizontalGradient(
                        listOf(
                            Color.Transparent,
                            Spotix.pink.copy(alpha = 0.7f),
                            Spotix.orange.copy(alpha = 0.6f),
                            Color.Transparent,
                        ),
                    ),
                ),
        )
    }

    // The last callback lets the notifications sheet hand off to support, closing itself and
    // opening the support sheet in one step; onOpenUpgrades opens the upgrade sheet in MainScreen.
    if (showNotif) {
        NotificationsSheet(vm, { showNotif = false }, onOpenUpgrades, {
            showNotif = false
            showSupport = true
        })
    }
    // The support sheet's own dismiss callback resets the flag.
    if (showSupport) {
        SupportSheet(vm, { showSupport = false })
    }
}
