/*
 * Draws the label of one ticket's send button inside a Row. It shows a small spinner while that
 * ticket is the busy one and the localized send-reply text otherwise. The answer and close actions
 * set and clear busyId.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.ixverix.xddsq3v5uk59tqgqvuzeq.R
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.SupportTicket
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.theme.Spotix

internal class SupportSendContent(
    private val ticket: SupportTicket,
    private val busyId: MutableState<String?>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // Only the ticket whose id equals busyId shows the spinner, so while ticket A is sending,
        // ticket B's button still shows its text.
        if (busyId.value == ticket.id) {
            CircularProgressIndicator(modifier = Modifier.size(16.dp), color = Spotix.foreground, strokeWidth = 2.dp)
        } else {
            Text(stringResource(R.string.sup_send_reply))
        }
    }
}
