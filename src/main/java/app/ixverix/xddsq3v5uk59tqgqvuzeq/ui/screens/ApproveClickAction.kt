/*
 * Approves an upgrade request on click on behalf of the signed-in admin. It follows the same busy,
 * error and reload steps as the reject action, and adds a long-press haptic on success.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.AdminProfile
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.UpgradeRequest
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.AppViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ApproveClickAction(
    private val vm: AppViewModel,
    private val request: UpgradeRequest,
    private val scope: CoroutineScope,
    private val busy: MutableState<String?>,
    private val actionError: MutableState<String?>,
    private val profile: AdminProfile?,
    private val haptics: HapticFeedback,
    private val reload: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // With no user id the click does nothing: busy and error state stay untouched and no
        // request is sent.
        val adminId = vm.userId ?: return
        busy.value = request.id
        actionError.value = null
        scope.launch {
            try {
                vm.repo.approveUpgrade(request, profile, adminId)
                // The haptic and the reload bump happen only if approveUpgrade returns without
                // throwing.
                haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                reload.intValue += 1
            } catch (e: Exception) {
                actionError.value = e.message
            }
            busy.value = null
        }
    }
}
