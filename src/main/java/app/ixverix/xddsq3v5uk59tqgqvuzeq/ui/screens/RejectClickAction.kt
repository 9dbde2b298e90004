/*
 * Rejects an upgrade request on click: it marks that request busy, clears any earlier error, then
 * calls the repository in a coroutine, bumping the reload counter on success or storing the
 * exception message on failure.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.UpgradeRequest
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.AppViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RejectClickAction(
    private val request: UpgradeRequest,
    private val scope: CoroutineScope,
    private val busy: MutableState<String?>,
    private val actionError: MutableState<String?>,
    private val vm: AppViewModel,
    private val reload: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        busy.value = request.id
        actionError.value = null
        scope.launch {
            try {
                vm.repo.rejectUpgrade(request.id)
                reload.intValue += 1
            } catch (e: Exception) {
                actionError.value = e.message
            }
            // Runs after both outcomes, so the busy marker clears whether the reject succeeded or
            // threw.
            busy.value = null
        }
    }
}
