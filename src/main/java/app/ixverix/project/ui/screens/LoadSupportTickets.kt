/*
 * Suspends while the view model fetches tickets, then replaces the Compose list state with the
 * result.
 */
package app.ixverix.project.ui.screens

import androidx.compose.runtime.MutableState
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.SupportTicket
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.AppViewModel

suspend fun loadSupportTickets(
    vm: AppViewModel,
    tickets: MutableState<List<SupportTicket>>
) {
    tickets.value = vm.fetchMyTickets()
}
