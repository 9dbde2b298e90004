/*
 * The support sheet opened from the top bar or the notifications sheet: searchable questions and
 * answers, a form that sends a ticket (nothing is sent while the subject or message is blank),
 * the user's own tickets with the team's replies, and a check of the connection to the service.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ixverix.project.ui.screens.checkSupportNetwork
import app.ixverix.project.ui.screens.loadSupportTickets
import app.ixverix.xddsq3v5uk59tqgqvuzeq.R
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.SupportTicket
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.AppViewModel
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.EmptyBlock
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.Pill
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.SectionTitle
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.SpotixCard
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.spotixFieldColors
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.theme.Spotix
import kotlinx.coroutines.launch

/**
 * Every piece of state here lives in remember slots of this call, so the draft ticket, the search
 * query, the last results and the loaded tickets are discarded whenever the sheet leaves
 * composition; on re-entry the ticket list starts empty until the load below finishes.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SupportSheet(vm: AppViewModel, onDismiss: () -> Unit) {
    val scope = rememberCoroutineScope()
    // These three stay as MutableState objects rather than delegated vars so that the same objects
    // can be handed to loadSupportTickets and checkSupportNetwork; reads in this function go
    // through value.
    val tickets = remember { mutableStateOf<List<SupportTicket>>(emptyList()) }
    val netResult = remember { mutableStateOf("") }
    val checking = remember { mutableStateOf(false) }
    var query by remember { mutableStateOf("") }
    var subject by remember { mutableStateOf("") }
    var message by remember { mutableStateOf("") }
    var sending by remember { mutableStateOf(false) }
    // Null means no result line is shown; each send clears it before starting.
    var sendResult by remember { mutableStateOf<String?>(null) }
    // Resolved here because the click handlers below run outside composition.
    val netOk = stringResource(R.string.network_ok)
    val netFail = stringResource(R.string.network_fail)
    // netFail also serves as the send error text when a thrown exception carries no message.
    val ticketSent = stringResource(R.string.ticket_sent)
    // The Unit key runs this once per entry into composition; runCatching swallows load errors, so
    // a failed load leaves the list empty and the empty block below is shown.
    LaunchedEffect(Unit) { runCatching { loadSupportTickets(vm, tickets) } }
    // A blank query keeps every FAQ; otherwise an entry stays when its category, question or
    // answer contains the query ignoring case, so "PAY" matches a question with "payment" in it;
    // the filter is recomputed on each recomposition as the query changes.
    val shownFaqs = faqs.filter { f -> query.isBlank() || listOf(f.category, f.question, f.answer).any { it.contains(query, ignoreCase = true) } }

    // skipPartiallyExpanded opens the sheet straight to full height instead of a half-open state.
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true), containerColor = Spotix.card) {
        LazyColumn(
            Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(start = 20.dp, end = 20.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(stringResource(R.string.support), color = Spotix.foreground, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                    // The close icon calls the same onDismiss as the sheet's own dismiss request.
                    IconButton(onClick = onDismiss, content = ComposableSingletonsPanels.closeText)
                }
            }

            item { SectionTitle(stringResource(R.string.faqs)) }
            item {
                OutlinedTextField(
                    query, { query = it }, Modifier.fillMaxWidth(),
                    placeholder = ComposableSingletonsPanels.searchQuestionsPlaceholder,
                    leadingIcon = ComposableSingletonsPanels.searchIcon,
                    singleLine = true, colors = spotixFieldColors(),
                )
            }
            // These items have no key, so FAQ cards are identified by their position in the
            // filtered list.
            items(shownFaqs) { f ->
                SpotixCard(Modifier.fillMaxWidth(), padding = 12.dp) {
                    Text(f.category, color = Spotix.primaryGlow, fontSize = 11.sp)
                    Text(f.question, color = Spotix.foreground, fontWeight = FontWeight.SemiBold)
                    Text(f.answer, color = Spotix.mutedForeground, fontSize = 13.sp)
                }
            }

            // New ticket
            item {
                // The subject is single-line; an all-space subject counts as blank and keeps the
                // send button disabled.
                OutlinedTextField(subject, { subject = it }, Modifier.fillMaxWidth(), label = ComposableSingletonsPanels.subjectLabel, singleLine = true, colors = spotixFieldColors())
            }
            item {
                // minLines gives the message room for three lines before it is typed into.
                OutlinedTextField(message, { message = it }, Modifier.fillMaxWidth(), label = ComposableSingletonsPanels.messageLabel, minLines = 3, colors = spotixFieldColors())
            }
            item {
                // With no signed-in user the click returns before touching any state; otherwise
                // sending goes true at once, so the button disables before the coroutine runs, and
                // it stays enabled only while both fields are non-blank.
                Button(
                    onClick = {
                        val uid = vm.userId ?: return@Button
                        sending = true
                        sendResult = null
                        scope.launch {
                            // On success the fields are cleared, the confirmation is set and the
                            // list is reloaded; a reload error is swallowed, so the confirmation
                            // still stands even if the new ticket does not appear.
                            runCatching { vm.repo.createSupportTicket(uid, subject, message) }
                                .onSuccess {
                                    subject = ""; message = ""; sendResult = ticketSent
                                    runCatching { loadSupportTickets(vm, tickets) }
                                }
                                .onFailure { sendResult = it.message ?: netFail }
                            // This is reached after either branch because runCatching holds the
                            // exception, and only after the reload, so the button stays disabled
                            // until the reload ends.
                            sending = false
                        }
                    },
                    enabled = !sending && subject.isNotBlank() && message.isNotBlank(),
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = Spotix.primary, contentColor = Color.White),
                    content = ComposableSingletonsPanels.getSupportButtonContent,
                )
                // The result line sits in the button's item, under it, and stays until the next
                // send clears it.
                sendResult?.let { Text(it, color = Spotix.mutedForeground, fontSize = 13.sp, modifier = Modifier.padding(top = 6.dp)) }
            }

            // My tickets and their replies
            item { SectionTitle(stringResource(R.string.my_tickets)) }
            // The empty block also shows before the first load completes and after a failed one.
            if (tickets.value.isEmpty()) item { EmptyBlock(stringResource(R.string.sup_no_tickets), stringResource(R.string.sup_no_tickets_body)) }
            // Ticket ids serve as list keys, and LazyColumn throws on duplicate keys, so ids must
            // be unique within the list.
            items(tickets.value, key = { it.id }) { t ->
                SpotixCard(Modifier.fillMaxWidth(), padding = 12.dp) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(t.subject, color = Spotix.foreground, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                        // Only "answered" and "closed" get their own pills; any other status,
                        // including unknown strings, shows as pending.
                        when (t.status) {
                            "answered" -> Pill(stringResource(R.string.sup_replied), Spotix.success)
                            "closed" -> Pill(stringResource(R.string.closed), Spotix.mutedForeground)
                            else -> Pill(stringResource(R.string.status_pending), Spotix.orange)
                        }
                    }
                    Text(t.message, color = Spotix.mutedForeground, fontSize = 13.sp)
                    // A null or blank reply, such as "  ", hides the whole reply block, the label
                    // included.
                    t.adminReply?.takeIf { it.isNotBlank() }?.let {
                        Spacer(Modifier.height(6.dp))
                        Text(stringResource(R.string.sup_replied), color = Spotix.primaryGlow, fontSize = 11.sp)
                        Text(it, color = Spotix.foreground, fontSize = 13.sp)
                    }
                }
            }

            // Connection check
            item { SectionTitle(stringResource(R.string.network_check)) }
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Setting checking before the launch disables the button and shows the
                    // checking text at once; it stays disabled until checking goes false again.
                    OutlinedButton(
                        onClick = {
                            checking.value = true
                            scope.launch { checkSupportNetwork(vm, netOk, netFail, netResult, checking) }
                        },
                        enabled = !checking.value,
                    ) { Text(stringResource(R.string.check_now)) }
                    Spacer(Modifier.width(12.dp))
                    // While a check runs the checking text replaces the result; before any check
                    // the result is empty, so nothing shows here.
                    Text(if (checking.value) stringResource(R.string.checking) else netResult.value, color = Spotix.mutedForeground, fontSize = 13.sp)
                }
            }
        }
    }
}
