/*
 * Zero-argument action that deletes one notification by id through the view model. It passes a
 * ReloadAfterDelete over the same list state as the callback, and unlike the mark-read action it
 * takes no dismiss callback.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import androidx.compose.runtime.MutableState
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.AppNotification
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.AppViewModel

internal class DeleteNotificationAction(
    private val vm: AppViewModel,
    private val notification: AppNotification,
    private val items: MutableState<List<AppNotification>>,
) : () -> Unit {
    override fun invoke() { vm.deleteNotification(notification.id, ReloadAfterDelete(vm, items)) }
}
