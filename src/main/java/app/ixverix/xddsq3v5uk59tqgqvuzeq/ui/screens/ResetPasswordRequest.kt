package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import androidx.compose.runtime.MutableState
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.AppViewModel
import kotlinx.coroutines.CoroutineScope

// Sends the reset mail, then shows either the confirmation text or the error message.
internal fun resetPasswordRequest(
    vm: AppViewModel,
    email: MutableState<String>,
    sentText: String,
    result: MutableState<String?>,
    sending: MutableState<Boolean>,
): suspend CoroutineScope.() -> Unit = {
    result.value = vm.sendReset(email.value).fold({ sentText }, { it.message })
    sending.value = false
}
