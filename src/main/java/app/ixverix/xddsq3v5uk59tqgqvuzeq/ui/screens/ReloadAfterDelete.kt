/*
 * Callback object for after a delete. It holds the view model and the list state so that invoking
 * it calls reloadNotifications with both.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import androidx.compose.runtime.MutableState
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.AppNotification
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.AppViewModel

internal class ReloadAfterDelete(
    private val vm: AppViewModel,
    private val items: MutableState<List<AppNotification>>,
) : () -> Unit {
    override fun invoke() { reloadNotifications(vm, items) }
}
