/*
 * Writes the admin system settings form to the repository one key at a time, then either flags
 * success or records the error, and always clears the saving flag.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import kotlinx.serialization.json.JsonPrimitive

internal suspend fun systemTabSaveSettings(
    vm: app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.AppViewModel,
    btc: androidx.compose.runtime.MutableState<String>,
    xrp: androidx.compose.runtime.MutableState<String>,
    sol: androidx.compose.runtime.MutableState<String>,
    platformName: androidx.compose.runtime.MutableState<String>,
    supportEmail: androidx.compose.runtime.MutableState<String>,
    savedMsg: androidx.compose.runtime.MutableState<Boolean>,
    actionError: androidx.compose.runtime.MutableState<String?>,
    saving: androidx.compose.runtime.MutableState<Boolean>,
) {
    // Writes run in order, so a failure keeps the earlier keys saved and skips the rest.
    try {
        val repo = vm.repo
        repo.setSetting("payment_wallet_btc", JsonPrimitive(btc.value.trim()))
        repo.setSetting("payment_wallet_xrp", JsonPrimitive(xrp.value.trim()))
        repo.setSetting("payment_wallet_solana", JsonPrimitive(sol.value.trim()))
        // A blank name falls back to "Spotix" instead of being stored empty.
        repo.setSetting("platform_name", JsonPrimitive(platformName.value.trim().ifBlank { "Spotix" }))
        repo.setSetting("payment_support_email", JsonPrimitive(supportEmail.value.trim()))
        savedMsg.value = true
    } catch (e: Exception) {
        actionError.value = e.message
    }
    // This sits outside the try, so it runs on both success and failure.
    saving.value = false
}
