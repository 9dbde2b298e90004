/*
 * Sends the sheet's key fields to the repository and writes the outcome back into the shared state
 * holders: a message and callback on success, error text on refusal or exception.
 */
package app.ixverix.spotix.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.AppViewModel
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens.needsPassphrase
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens.usd

/**
 * Saves the exchange key. On success reports the account equity; otherwise the sheet shows the
 * reason the exchange gave for refusing the key.
 */
internal suspend fun saveExchangeKey(
    vm: AppViewModel,
    exchange: String,
    haptics: HapticFeedback,
    okTemplate: String,
    name: String,
    onChanged: () -> Unit,
    apiKey: MutableState<String>,
    apiSecret: MutableState<String>,
    passphrase: MutableState<String>,
    testnet: MutableState<Boolean>,
    error: MutableState<String?>,
    busy: MutableState<Boolean>,
) {
    try {
        // The passphrase is sent only when needsPassphrase(exchange) is true; otherwise null is
        // passed.
        val result = vm.repo.saveExchangeKey(
            exchange,
            apiKey.value,
            apiSecret.value,
            passphrase.value.takeIf { needsPassphrase(exchange) },
            testnet.value,
        )
        if (result.ok) {
            haptics.performHapticFeedback(HapticFeedbackType.LongPress)
            // okTemplate takes the name first and then the equity, and a dash stands in when the
            // result has no equity.
            vm.showMessage(okTemplate.format(name, result.equity?.let(::usd) ?: "—"))
            onChanged()
        } else {
            error.value = result.error ?: "Exchange refused the key"
        }
    } catch (e: Exception) {
        error.value = e.message
    } finally {
        // busy is cleared on every path, including thrown exceptions.
        busy.value = false
    }
}
