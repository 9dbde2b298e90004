/*
 * The notifications sheet opened from the top bar's bell: the user's notifications, newest first,
 * with the unread ones marked and counted in a badge. A tap marks one read and closes the sheet,
 * each can be deleted, and all can be marked read or deleted at once; after each change the list
 * reloads. Its foot leads to the upgrades and hands over to the support sheet.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Badge
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewModelScope
import app.ixverix.xddsq3v5uk59tqgqvuzeq.R
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.AppNotification
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.AppViewModel
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.LoadingBlock
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.formatDateTime
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.theme.Spotix
import kotlinx.coroutines.launch

/** Reads the notifications again into [items]; a failed read keeps the list as it is. */
internal fun reloadNotifications(vm: AppViewModel, items: MutableState<List<AppNotification>>) {
    // Launched in the view model's scope, not the sheet's, so a reload keeps running after the
    // sheet closes and still writes into the same holder. It never touches the sheet's loading
    // flag, so the old list stays on screen until the new one is assigned.
    vm.viewModelScope.launch { runCatching { vm.fetchNotifications() }.onSuccess { items.value = it } }
}

/**
 * Opens as a full-height modal sheet. It keeps three things of its own: the list, a flag for the
 * first fetch, and a coroutine scope for the bulk actions. It hands the list holder to
 * reloadNotifications and to each row's actions, which assign into it directly. The opt-in covers
 * ModalBottomSheet and its state, which Material 3 marks experimental.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NotificationsSheet(vm: AppViewModel, onDismiss: () -> Unit, onOpenUpgrades: () -> Unit, onSupport: () -> Unit) {
    // Kept as a MutableState object rather than a delegated var, because reloadNotifications and
    // the row actions take the holder itself and assign to it.
    val items = remember { mutableStateOf<List<AppNotification>>(emptyList()) }
    // Starts true and only the first fetch clears it, so later reloads swap the list without
    // showing the spinner again.
    var loading by remember { mutableStateOf(true) }
    val scope = rememberCoroutineScope()
    // Keyed on Unit, so this fetch runs once each time the sheet enters composition. A failed
    // fetch leaves the empty list, and loading is cleared either way, so a failure reads as the
    // no-notifications text rather than as an error.
    LaunchedEffect(Unit) {
        runCatching { vm.fetchNotifications() }.onSuccess { items.value = it }
        loading = false
    }
    // Recounted from the current list on every recomposition. With five items of which two are
    // unread, this is 2 and the badge reads "2"; at 0 no badge is drawn.
    val unread = items.value.count { !it.isRead }
    // Resolved here because stringResource can only be called during composition, and the
    // semantics block below is a plain lambda.
    val deleteLabel = stringResource(R.string.delete)
    // skipPartiallyExpanded opens the sheet straight to its full height instead of stopping part
    // way.
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true), containerColor = Spotix.card) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp).navigationBarsPadding().padding(bottom = 16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.notifications), color = Spotix.foreground, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                Spacer(Modifier.width(8.dp))
                if (unread > 0) Badge(containerColor = Color(0xFFE5484D)) { Text("$unread") }
                Spacer(Modifier.weight(1f))
                IconButton(onClick = onDismiss, content = ComposableSingletonsPanels.closeText)
            }
            // The bulk actions need the user's id, so they are hidden while it is null as well as
            // while the list is empty.
            val uid = vm.userId
            if (items.value.isNotEmpty() && uid != null) {
                Row {
                    // reloadNotifications is passed as the callback, so the list is read again
                    // only once the view model calls it back; the delete-all button below works
                    // the same way.
                    TextButton(onClick = { scope.launch { vm.markAllNotificationsRead(uid) { reloadNotifications(vm, items) } } }) {
                        Text(stringResource(R.string.mark_all_read), color = Spotix.primaryGlow)
                    }
                    TextButton(onClick = { scope.launch { vm.deleteAllNotifications(uid) { reloadNotifications(vm, items) } } }) {
                        Text(stringResource(R.string.delete_all), color = Spotix.destructive)
                    }
                }
            }
            when {
                // Branch order decides what shows: the spinner until the first fetch ends, then
                // the empty text, then the list.
                loading -> LoadingBlock()
                items.value.isEmpty() -> Text(stringResource(R.string.no_notifications), color = Spotix.mutedForeground, modifier = Modifier.padding(vertical = 24.dp))
                else -> LazyColumn(Modifier.weight(1f, fill = false), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // Rows are keyed by notification id, so ids must be unique within the list,
                    // since LazyColumn refuses duplicate keys.
                    items(items.value, key = { it.id }) { n ->
                        val markRead = remember(n) { MarkNotificationReadAction(vm, n, onDismiss, items) }
                        // Both actions are remembered per row and rebuilt only when n differs from
                        // the value seen before, so a plain recomposition reuses the same click
                        // handlers.
                        val delete = remember(n) { DeleteNotificationAction(vm, n, items) }
                        // A tap anywhere on the row runs the mark-read action, which was given
                        // onDismiss and the list holder; the delete button at the end has its own
                        // click.
                        Row(
                            Modifier.fillMaxWidth().clickable(onClick = markRead).padding(vertical = 8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Unread ones carry a dot in the primary colour and a bold title.
                            Box(Modifier.size(8.dp).clip(CircleShape).background(if (n.isRead) Color.Transparent else Spotix.primary))
                            Spacer(Modifier.width(10.dp))
                            Column(Modifier.weight(1f)) {
                                Text(n.title, color = Spotix.foreground, fontWeight = if (n.isRead) FontWeight.Normal else FontWeight.Bold)
                                n.body?.let { Text(it, color = Spotix.mutedForeground, fontSize = 13.sp) }
                                // Whether a time line is shown is decided by createdAt, while the
                                // text itself is formatted from createdMillis.
                                if (n.createdAt != null) Text(n.createdMillis.formatDateTime(), color = Spotix.mutedForeground, fontSize = 11.sp)
                            }
                            // The localized delete text becomes the button's content description
                            // for screen readers, and the click runs the remembered delete action.
                            IconButton(onClick = delete, modifier = Modifier.semantics { contentDescription = deleteLabel }, content = ComposableSingletonsPanels.deleteIcon)
                        }
                    }
                }
            }
            Spacer(Modifier.size(12.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // One click first dismisses this sheet, then opens the upgrades, in that order.
                Button(
                    onClick = { onDismiss(); onOpenUpgrades() },
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(containerColor = Spotix.primary, contentColor = Color.White),
                    content = ComposableSingletonsPanels.upgradesButtonContent,
                )
                // Unlike upgrades, the support button does not call onDismiss here; closing this
                // sheet is left to onSupport.
                OutlinedButton(onClick = onSupport, modifier = Modifier.weight(1f), content = ComposableSingletonsPanels.supportButtonContent)
            }
        }
    }
}
