/*
 * Sends a broadcast with the trimmed title and body through the repository, shows the returned
 * count formatted with sentFmt, and clears both inputs only on success. On failure, the exception
 * message replaces the status message.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import androidx.compose.runtime.MutableState
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.AppViewModel

internal class OverviewTabBroadcast(
    private val sentFmt: String,
    private val vm: AppViewModel,
    private val titleState: MutableState<String>,
    private val bodyState: MutableState<String>,
    private val messageState: MutableState<String?>,
    private val busyState: MutableState<Boolean>,
) : suspend () -> Unit {
    override suspend fun invoke() {
        try {
            val n = vm.repo.broadcast(titleState.value.trim(), bodyState.value.trim())
            messageState.value = String.format(sentFmt, n)
            titleState.value = ""
            bodyState.value = ""
        } catch (e: Exception) {
            messageState.value = e.message
        }
        // This runs after success or any caught Exception, so the busy flag is reset either way.
        busyState.value = false
    }
}
