/*
 * Renders one support ticket inside a card: a header row with subject, contact line and coloured
 * status pill, then the message, an optional creation time and, unless the status is "closed", a
 * reply field with two action buttons. Shared UI state arrives as MutableState holders from the
 * caller. replyState holds the draft text, and busyIdState holds the id of the ticket whose action
 * is running, or null when idle. actionErrorState and reloadState are only passed on to the action
 * objects. Handlers are remembered so recomposition reuses the same instances until their keys
 * change.
 */
package app.ixverix.spotix.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.ixverix.project.ui.screens.ComposableSingletonsAdminScreen
import app.ixverix.xddsq3v5uk59tqgqvuzeq.R
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.AdminProfile
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.SupportTicket
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.AppViewModel
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.Pill
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens.AdminTextField
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens.SupportAnswerAction
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens.SupportCloseAction
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens.SupportReplyHandler
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.theme.Spotix

import kotlinx.coroutines.CoroutineScope

/** Card body for one ticket in the admin support tab: header, message, date and, unless closed, the reply controls. */
internal class SupportTicketContent(
    private val ticket: SupportTicket,
    private val replyState: MutableState<String>,
    private val profile: AdminProfile?,
    private val coroutineScope: CoroutineScope,
    private val viewModel: AppViewModel,
    private val busyIdState: MutableState<String?>,
    private val actionErrorState: MutableState<String?>,
    private val reloadState: MutableIntState,
) {
    @Composable
    operator fun invoke(cardScope: ColumnScope) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(text = ticket.subject, color = Spotix.foreground, fontWeight = FontWeight.SemiBold)
                // Falls back to the first 8 characters of the user id when no profile e-mail is known
                Text(text = profile?.email ?: (ticket.userId ?: "").take(8), color = Spotix.mutedForeground, fontSize = 12.sp)
            }
            // Any status other than "answered" or "closed", including an unexpected value, falls
            // into the pending label.
            val text = when (ticket.status) {
                "answered" -> stringResource(R.string.sup_replied)
                "closed" -> stringResource(R.string.status_rejected)
                else -> stringResource(R.string.status_pending)
            }
            // Uses the same three-way split as the label above, so a status added to one when
            // needs the matching branch in the other to keep text and colour consistent.
            Pill(text, when (ticket.status) {
                "answered" -> Spotix.success
                "closed" -> Spotix.mutedForeground
                else -> Spotix.orange
            })
        }
        Spacer(modifier = Modifier.height(6.dp))
        Text(text = ticket.message, color = Spotix.foreground, fontSize = 13.sp)
        val createdAt = ticket.createdAt
        if (createdAt != null) {
            // Keeps date and minutes of an ISO-style timestamp, turning "YYYY-MM-DDTHH:MM:SS" into
            // "YYYY-MM-DD HH:MM"; a string shorter than 16 characters is kept whole before the
            // replace.
            Text(text = createdAt.take(16).replace('T', ' '), color = Spotix.mutedForeground, fontSize = 11.sp)
        }
        // Closed tickets show no reply field or buttons at all.
        if (ticket.status != "closed") {
            Spacer(modifier = Modifier.height(10.dp))
            // Reading the value here subscribes this composable to draft changes, so the field and
            // the send button's enabled state update as the user types.
            val replyValue = replyState.value
            // Keyed on replyState, so a new change handler is built only when a different state
            // holder is passed in.
            val onReplyChange = remember(replyState) { SupportReplyHandler(replyState) }
            AdminTextField(replyValue, onReplyChange, stringResource(R.string.sup_reply_hint))
            Spacer(modifier = Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // A new action object is built only when the ticket, scope, view model or reply
                // holder changes; busyIdState, actionErrorState and reloadState are captured from
                // the first build for those keys.
                val closeAction = remember(ticket, coroutineScope, viewModel, replyState) {
                    SupportCloseAction(ticket, coroutineScope, busyIdState, actionErrorState, viewModel, replyState, reloadState)
                }
                // Any non-null busy id disables this button on every card that shares busyIdState,
                // not just on the card being processed.
                OutlinedButton(onClick = closeAction, modifier = Modifier.weight(1f), enabled = busyIdState.value == null, content = ComposableSingletonsAdminScreen.closeTicketLabel)
                val answerAction = remember(ticket, coroutineScope, viewModel, replyState) {
                    SupportAnswerAction(ticket, coroutineScope, busyIdState, actionErrorState, viewModel, replyState, reloadState)
                }
                // Enabled only while nothing is busy and the draft has a non-whitespace character;
                // a reply of only spaces keeps it disabled.
                Button(
                    onClick = answerAction,
                    modifier = Modifier.weight(1f),
                    enabled = busyIdState.value == null && replyState.value.isNotBlank()
                ) {
                    // The spinner appears only on the card whose id matches the busy id; other
                    // cards keep the icon label but stay disabled.
                    if (busyIdState.value == ticket.id) {
                        CircularProgressIndicator(modifier = Modifier.size(16.dp), color = Color.Black, strokeWidth = 2.dp)
                    } else {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(imageVector = Icons.AutoMirrored.Filled.Send, contentDescription = null, modifier = Modifier.size(15.dp))
                            Spacer(modifier = Modifier.width(5.dp))
                            Text(text = stringResource(R.string.sup_reply_send))
                        }
                    }
                }
            }
        }
    }
}
