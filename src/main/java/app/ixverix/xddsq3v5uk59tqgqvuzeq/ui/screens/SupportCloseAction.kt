/*
 * Sends the trimmed reply for one ticket with status "closed" in a coroutine. The ticket is marked
 * busy until the call ends, and the reload counter is bumped on success.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.launch

internal class SupportCloseAction(
    private val ticket: app.ixverix.xddsq3v5uk59tqgqvuzeq.data.SupportTicket,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val busyId: MutableState<String?>,
    private val actionError: MutableState<String?>,
    private val vm: app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.AppViewModel,
    private val reply: MutableState<String>,
    private val reload: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // Setting busyId first makes this ticket's button show a spinner, and clearing actionError
        // drops the previous failure.
        busyId.value = ticket.id
        actionError.value = null
        scope.launch {
            try {
                vm.repo.replyTicket(ticket.id, reply.value.trim(), "closed")
                reload.intValue++
            } catch (e: Exception) {
                actionError.value = e.message
            }
            // Reached after success or a caught Exception, so the busy mark is cleared either way.
            busyId.value = null
        }
    }
}
