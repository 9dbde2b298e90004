/*
 * Saves the live auto-open setting for userId and restores the switch when the save throws.
 */
package app.ixverix.spotix.ui.screens

import androidx.compose.runtime.MutableState
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.AppViewModel

internal suspend fun setLiveAutoOpenAndReport(
    vm: AppViewModel,
    userId: String,
    enabled: Boolean,
    liveAuto: MutableState<Boolean>,
    toggleError: MutableState<String?>,
) {
    // Revert the switch and show the reason when saving fails.
    runCatching { vm.repo.setLiveAutoOpen(userId, enabled) }.onFailure {
        // runCatching catches any Throwable here, unlike the Exception-only handlers in the key
        // helpers.
        liveAuto.value = !enabled
        toggleError.value = it.message
    }
}
