/*
 * Builds the settings screen as one lazy, centred column of cards: a profile header, an upgrade
 * prompt, role-based admin and referral links, a theme picker, notification toggles, the biometric
 * lock, support links, sign-out and account deletion. Profile, session, role and signal-alert
 * state are collected from the view model as lifecycle-aware state, so every card redraws from
 * those flows. Most taps call view model setters or report a route string through onOpen. The
 * screen itself keeps only dialog and lock state: the app-lock flag, the reset and delete dialog
 * flags, and the in-flight delete status with its error text. The two dialogs are drawn after the
 * list, so they appear on top of it.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import android.Manifest
import android.os.Build
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.*
import androidx.compose.material.icons.filled.*
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.ixverix.xddsq3v5uk59tqgqvuzeq.R
import app.ixverix.xddsq3v5uk59tqgqvuzeq.notifications.SignalCheckWorker
import app.ixverix.xddsq3v5uk59tqgqvuzeq.security.AppLock
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.AppViewModel
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.Pill
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.SpotixCard
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.planColor
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.planLabel
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.theme.ColorTheme
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.theme.Spotix
import kotlinx.coroutines.launch

/**
 * Inset 14dp on both sides, the same horizontal padding the rows use, so the line starts under the
 * icon column rather than at the card edge.
 */
@Composable
private fun Divider() = HorizontalDivider(Modifier.padding(horizontal = 14.dp), color = Spotix.border)

/**
 * Tapping anywhere on the row sends the inverted value to onChange, and so does the Switch itself,
 * so both paths share one handler. When enabled is false, the row click and the Switch are both
 * disabled. The caller decides whether the new value actually takes effect, because checked is not
 * changed here.
 */
@Composable
private fun ToggleRow(icon: ImageVector, label: String, checked: Boolean, enabled: Boolean, onChange: (Boolean) -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(enabled = enabled) { onChange(!checked) }
            .padding(horizontal = 14.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, null, Modifier.size(20.dp), tint = Spotix.primaryGlow)
        Spacer(Modifier.width(14.dp))
        Text(label, color = Spotix.foreground, style = MaterialTheme.typography.bodyLarge, modifier = Modifier.weight(1f))
        Switch(
            checked = checked,
            onCheckedChange = onChange,
            enabled = enabled,
            colors = SwitchDefaults.colors(
                checkedThumbColor = Color.White,
                checkedTrackColor = Spotix.primary,
                uncheckedThumbColor = Spotix.mutedForeground,
                uncheckedTrackColor = Spotix.muted,
                uncheckedBorderColor = Spotix.border,
            ),
        )
    }
}

/**
 * When tint is left at its default, the label is drawn in the normal foreground color and only the
 * icon is tinted. Any other tint colors the label too, which is how the sign-out and delete rows
 * get their own colors. When external is true, a trailing open-in-new icon is added.
 */
@Composable
private fun LinkRow(icon: ImageVector, label: String, tint: Color = Spotix.primaryGlow, external: Boolean = false, onClick: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 15.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, null, Modifier.size(20.dp), tint = tint)
        Spacer(Modifier.width(14.dp))
        Text(label, color = if (tint == Spotix.primaryGlow) Spotix.foreground else tint, style = MaterialTheme.typography.bodyLarge, modifier = Modifier.weight(1f))
        if (external) Icon(Icons.AutoMirrored.Filled.OpenInNew, null, Modifier.size(16.dp), tint = Spotix.mutedForeground)
    }
}

@Composable
fun SettingsScreen(vm: AppViewModel, onOpen: (String) -> Unit) {
    val profile by vm.profile.collectAsStateWithLifecycle()
    val session by vm.session.collectAsStateWithLifecycle()
    val role by vm.role.collectAsStateWithLifecycle()
    val signalAlerts by vm.signalAlerts.collectAsStateWithLifecycle()
    val ctx = LocalContext.current
    val haptics = LocalHapticFeedback.current
    // Read from AppLock only on the first composition and kept in sync by the biometric toggle
    // handler below. A change made to AppLock elsewhere is not picked up until this state is
    // recreated.
    var appLockOn by remember { mutableStateOf(AppLock.isEnabled(ctx)) }
    // Resolved here because stringResource can only be called during composition. The toast and
    // the authenticate callback below run outside composition and use these values.
    val biometricConfirm = stringResource(R.string.biometric_confirm)
    val unlockSubtitle = stringResource(R.string.unlock_subtitle)
    val biometricUnavailable = stringResource(R.string.biometric_unavailable)
    // The permission result is written straight into the signal-alert setting, so a denied request
    // leaves the toggle off and a granted one turns it on.
    val permLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        vm.setSignalAlerts(granted)
    }
    val uriHandler = LocalUriHandler.current
    val scope = rememberCoroutineScope()
    var confirmReset by remember { mutableStateOf(false) }
    // The delete states are held as objects too, since runDeleteAccount writes them.
    val confirmDeleteState = remember { mutableStateOf(false) }
    var confirmDelete by confirmDeleteState
    val deletingState = remember { mutableStateOf(false) }
    var deleting by deletingState
    val deleteErrorState = remember { mutableStateOf<String?>(null) }
    var deleteError by deleteErrorState
    val p = profile?.profile
    // Uses the profile email when a profile is loaded, otherwise the session user's email, and
    // finally an empty string when neither exists.
    val email = p?.email ?: session?.user?.email.orEmpty()
    // When the full name is blank or missing, the part of the email before '@' is shown instead,
    // so "ab@cd" gives "ab". An email with no '@' is used whole.
    val fullName = p?.fullName?.takeIf { it.isNotBlank() } ?: email.substringBefore('@')
    val planText = p?.plan?.let { planLabel(it, p.planName) }
    // Recomputed only when role or the profile changes, not on every recomposition.
    val isAdmin = remember(role, p) { vm.isAdmin() }
    val isClient = remember(role, p) { vm.isClient() }

    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Profile header
        item {
            SpotixCard(Modifier.widthIn(max = 720.dp).fillMaxWidth(), glow = Spotix.primary) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(
                        Modifier.size(52.dp).clip(CircleShape)
                            .background(Brush.linearGradient(listOf(Spotix.primary, Spotix.accent))),
                        contentAlignment = Alignment.Center,
                    ) { Text(fullName.take(1).uppercase().ifEmpty { "S" }, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold) }
                    Spacer(Modifier.width(14.dp))
                    Column(Modifier.weight(1f)) {
                        Text(fullName, color = Spotix.foreground, maxLines = 1, style = MaterialTheme.typography.titleMedium)
                        Text(email, color = Spotix.mutedForeground, maxLines = 1, style = MaterialTheme.typography.bodySmall)
                    }
                    // planText is null when there is no profile or no plan, and the pill is hidden
                    // in that case and when the label is blank.
                    if (!planText.isNullOrBlank()) Pill(planText, planColor(p?.plan))
                }
            }
        }

        // A missing profile makes p?.plan null, and null is not in the set. The upgrade card is
        // therefore shown while the profile is still loading, and it is hidden only for the two
        // listed plan values.
        if (p?.plan !in setOf("enterprise_pro", "admin")) {
            item {
                SpotixCard(Modifier.widthIn(max = 720.dp).fillMaxWidth(), onClick = { onOpen("upgrade") }, glow = Spotix.accent, content = ComposableSingletonsSettingsScreen.upgradeCardContent)
            }
        }

        // The card appears when either role applies, and the divider only when both apply, so a
        // single link never has a stray separator.
        if (isAdmin || isClient) item {
            SpotixCard(Modifier.widthIn(max = 720.dp).fillMaxWidth(), padding = 4.dp) {
                if (isAdmin) LinkRow(Icons.Filled.AdminPanelSettings, stringResource(R.string.admin_console), onClick = { onOpen("admin") })
                if (isAdmin && isClient) Divider()
                if (isClient) LinkRow(Icons.Filled.Group, stringResource(R.string.referrals_title), onClick = { onOpen("referrals") })
            }
        }

        // Appearance
        item(content = ComposableSingletonsSettingsScreen.colorThemeTitleItem)
        item {
            // Every ColorTheme entry gets a swatch; the current theme is ringed in white.
            val themes = ColorTheme.entries
            val current = Spotix.colorTheme
            Column(Modifier.widthIn(max = 720.dp).fillMaxWidth()) {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    settingsThemeItems(themes, current, haptics, vm)
                }
            }
        }

        // Notifications
        item(content = ComposableSingletonsSettingsScreen.notificationsTitleItem)
        item {
            SpotixCard(Modifier.widthIn(max = 720.dp).fillMaxWidth(), padding = 4.dp) {
                ToggleRow(Icons.Filled.PhoneAndroid, stringResource(R.string.device_signal_alerts), signalAlerts, true) { v ->
                    if (v && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !SignalCheckWorker.canNotify(ctx)) {
                        permLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                    } else vm.setSignalAlerts(v)
                }
                Divider()
                // Each channel toggle shows off and is disabled until the profile loads. Changes
                // are sent to the view model under the named key.
                ToggleRow(Icons.Filled.Email, stringResource(R.string.email_notifications), p?.notificationEmail ?: false, p != null) { vm.setNotification("notification_email", it) }
                Divider()
                ToggleRow(Icons.Filled.Notifications, stringResource(R.string.push_notifications), p?.notificationPush ?: false, p != null) { vm.setNotification("notification_push", it) }
                Divider()
                ToggleRow(Icons.AutoMirrored.Filled.Send, stringResource(R.string.telegram_notifications), p?.notificationTelegram ?: false, p != null) { vm.setNotification("notification_telegram", it) }
            }
        }

        // Security
        item(content = ComposableSingletonsSettingsScreen.securityTitleItem)
        item {
            SpotixCard(Modifier.widthIn(max = 720.dp).fillMaxWidth(), padding = 4.dp) {
                // Turning the lock off takes effect at once, with no authentication. Turning it on
                // first checks whether biometrics are available and shows a toast if not.
                // Otherwise it is enabled only after a successful biometric prompt.
                ToggleRow(Icons.Filled.Fingerprint, stringResource(R.string.biometric_lock), appLockOn, true) { v ->
                    if (!v) {
                        AppLock.setEnabled(ctx, false)
                        appLockOn = false
                    } else if (!AppLock.available(ctx)) {
                        Toast.makeText(ctx, biometricUnavailable, Toast.LENGTH_LONG).show()
                    } else {
                        // The biometric prompt needs a FragmentActivity. If the context is
                        // anything else, the handler returns without doing anything and the switch
                        // stays off.
                        val fa = ctx as? FragmentActivity ?: return@ToggleRow
                        AppLock.authenticate(
                            fa,
                            biometricConfirm,
                            unlockSubtitle,
                        ) { err ->
                            if (err == null) {
                                AppLock.setEnabled(ctx, true)
                                appLockOn = true
                                haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                            }
                        }
                    }
                }
                Divider()
                // Only opens the confirmation dialog. The reset request itself belongs to
                // ResetPasswordDialog, which is given the email resolved above.
                LinkRow(Icons.Filled.Key, stringResource(R.string.send_password_reset)) { confirmReset = true }
            }
        }

        // Legal & support
        item(content = ComposableSingletonsSettingsScreen.supportTitleItem)
        item {
            SpotixCard(Modifier.widthIn(max = 720.dp).fillMaxWidth(), padding = 4.dp) {
                // External pages are opened through the platform URI handler, which leaves the
                // app.
                LinkRow(Icons.Filled.SupportAgent, stringResource(R.string.open_website), external = true) { uriHandler.openUri("https://app.example") }
                Divider()
                LinkRow(Icons.Filled.Description, stringResource(R.string.terms), external = true) { uriHandler.openUri("https://app.example/terms") }
                Divider()
                LinkRow(Icons.Filled.Policy, stringResource(R.string.privacy_policy), external = true) { uriHandler.openUri("https://app.example/privacy") }
            }
        }

        item {
            SpotixCard(Modifier.widthIn(max = 720.dp).fillMaxWidth(), padding = 4.dp) {
                LinkRow(Icons.AutoMirrored.Filled.Logout, stringResource(R.string.sign_out), tint = Spotix.foreground) { vm.signOut() }
                Divider()
                // Deletion is never started from this row; it only raises the confirmation dialog
                // below.
                LinkRow(Icons.Filled.DeleteForever, stringResource(R.string.delete_account), tint = Color(0xFFE5484D)) { confirmDelete = true }
            }
        }

        item(content = ComposableSingletonsSettingsScreen.footerItem)
        // Adds extra space after the last card beyond the list's content padding.
        item { Spacer(Modifier.height(16.dp)) }
    }

    // Send password reset dialog
    if (confirmReset) {
        // The dialog's completion callback clears the flag, which removes the dialog.
        ResetPasswordDialog(vm, email) { confirmReset = false }
    }

    // While a delete is running, the outside-tap dismiss does nothing and both buttons are
    // disabled, so the dialog cannot close or start a second request until the call finishes.
    if (confirmDelete) {
        AlertDialog(
            onDismissRequest = { if (!deleting) confirmDelete = false },
            title = ComposableSingletonsSettingsScreen.deleteAccountTitle,
            text = {
                Column {
                    Text(stringResource(R.string.delete_account_body), color = Spotix.mutedForeground)
                    // Shown only after a failed attempt. Pressing delete again clears it before
                    // the retry starts.
                    deleteError?.let {
                        Spacer(Modifier.height(8.dp))
                        Text(it, color = Color(0xFFE5484D), style = MaterialTheme.typography.bodySmall)
                    }
                }
            },
            confirmButton = {
                TextButton(
                    enabled = !deleting,
                    onClick = {
                        deleting = true
                        deleteError = null
                        // The dialog closes only when the deletion succeeds; a failure keeps it open
                        // with the error's message, and both outcomes make the buttons usable again.
                        scope.launch { runDeleteAccount(vm, deletingState, ctx, confirmDeleteState, deleteErrorState) }
                    },
                    content = ComposableSingletonsSettingsScreen.deleteButtonLabel,
                )
            },
            dismissButton = {
                TextButton(enabled = !deleting, onClick = { confirmDelete = false }, content = ComposableSingletonsSettingsScreen.cancelButtonLabel)
            },
            containerColor = Spotix.card,
        )
    }
}
