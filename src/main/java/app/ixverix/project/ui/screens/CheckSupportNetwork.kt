/*
 * Runs the view model's network check, then shows one of two caller-supplied texts and clears the
 * checking flag.
 */
package app.ixverix.project.ui.screens

import androidx.compose.runtime.MutableState
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.AppViewModel

suspend fun checkSupportNetwork(
    vm: AppViewModel,
    netOkText: String,
    netFailText: String,
    netResult: MutableState<String>,
    checking: MutableState<Boolean>
) {
    val ok = vm.networkCheck()
    netResult.value = if (ok) netOkText else netFailText
    // Reached only when networkCheck returns, so an exception leaves checking unchanged.
    checking.value = false
}
