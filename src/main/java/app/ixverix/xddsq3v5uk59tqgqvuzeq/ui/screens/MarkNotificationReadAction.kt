/*
 * Zero-argument action for one notification. It builds a ReloadAfterMarkRead over the same view
 * model and list state, and passes that to markNotificationRead as the callback along with the
 * notification's id.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import androidx.compose.runtime.MutableState
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.AppNotification
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.AppViewModel

// Marks the notification as read, reloads the list once that is done, and
// dismisses right away.
internal class MarkNotificationReadAction(
    private val vm: AppViewModel,
    private val notification: AppNotification,
    private val onDismiss: () -> Unit,
    private val items: MutableState<List<AppNotification>>,
) : () -> Unit {
    override fun invoke() {
        vm.markNotificationRead(notification.id, ReloadAfterMarkRead(vm, items))
        // Runs without waiting for the callback.
        onDismiss()
    }
}
