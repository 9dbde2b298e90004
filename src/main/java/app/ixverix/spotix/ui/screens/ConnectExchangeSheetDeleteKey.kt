/*
 * Deletes the exchange key, announces the disconnect and notifies the caller, or stores the
 * exception message as the sheet error; busy is cleared either way.
 */
package app.ixverix.spotix.ui.screens

import androidx.compose.runtime.MutableState
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.AppViewModel

internal suspend fun deleteExchangeKey(
    vm: AppViewModel,
    exchange: String,
    disconnectedTemplate: String,
    name: String,
    onChanged: () -> Unit,
    error: MutableState<String?>,
    busy: MutableState<Boolean>,
) {
    try {
        vm.repo.deleteExchangeKey(exchange)
        vm.showMessage(disconnectedTemplate.format(name))
        onChanged()
    } catch (e: Exception) {
        error.value = e.message
    } finally {
        busy.value = false
    }
}
