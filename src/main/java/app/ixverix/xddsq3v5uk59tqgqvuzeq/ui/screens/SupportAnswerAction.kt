/*
 * Sends the trimmed reply for one ticket with status "answered" in the given scope. That ticket
 * stays marked busy until the call ends, and reload is bumped only when the call succeeds.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.SupportTicket
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.AppViewModel
import kotlinx.coroutines.launch

internal class SupportAnswerAction(
    private val ticket: SupportTicket,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val busyId: MutableState<String?>,
    private val actionError: MutableState<String?>,
    private val vm: AppViewModel,
    private val reply: MutableState<String>,
    private val reload: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        busyId.value = ticket.id
        actionError.value = null
        scope.launch {
            try {
                // Surrounding whitespace is trimmed, so "  hi " is sent as "hi". Reload increments
                // only if replyTicket returns without throwing.
                vm.repo.replyTicket(ticket.id, reply.value.trim(), "answered")
                reload.intValue++
            } catch (e: Exception) {
                // The message goes to the shared actionError. Throwable.message can be null, which
                // leaves no error text.
                actionError.value = e.message
            }
            busyId.value = null
        }
    }
}
