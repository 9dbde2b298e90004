/*
 * Renders one support-ticket row of a lazy list by unpacking the indexed item and keeping a
 * per-ticket reply draft. It hands both, with the screen's shared busy, error and reload state, to
 * SupportTicketContent inside a card.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.ixverix.spotix.ui.screens.SupportTicketContent
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.AdminProfile
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.SupportTicket
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.SpotixCard

internal class SupportTabItemContent(
    private val items: List<Any?>,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val vm: app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.AppViewModel,
    private val busyId: androidx.compose.runtime.MutableState<String?>,
    private val actionError: androidx.compose.runtime.MutableState<String?>,
    private val reload: androidx.compose.runtime.MutableIntState,
) {
    @Composable
    operator fun invoke(itemScope: androidx.compose.foundation.lazy.LazyItemScope, index: Int) {
        // Each item must be a Pair of a ticket and an optional sender profile; any other shape
        // fails the cast.
        val (t, fromProfile) = items[index] as kotlin.Pair<SupportTicket, AdminProfile?>
        // Reply text, initialised from the stored admin reply and reset when the ticket id changes.
        val reply = androidx.compose.runtime.remember(t.id) {
            // A null stored reply starts the draft as an empty string.
            androidx.compose.runtime.mutableStateOf(t.adminReply ?: "")
        }
        // The card fills narrow screens but stops at 720dp on wide ones.
        SpotixCard(modifier = Modifier.widthIn(max = 720.dp).fillMaxWidth()) {
            SupportTicketContent(t, reply, fromProfile, scope, vm, busyId, actionError, reload)(this)
        }
    }
}
