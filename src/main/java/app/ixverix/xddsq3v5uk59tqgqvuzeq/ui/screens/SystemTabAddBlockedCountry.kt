/*
 * Adds a blocked country from the form fields. On success it clears them and bumps the reload
 * counter; on failure it stores the error message.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

internal suspend fun systemTabAddBlockedCountry(
    vm: app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.AppViewModel,
    code: androidx.compose.runtime.MutableState<String>,
    name: androidx.compose.runtime.MutableState<String>,
    reload: androidx.compose.runtime.MutableIntState,
    actionError: androidx.compose.runtime.MutableState<String?>,
) {
    runCatching {
        // The code is trimmed and upper-cased, while the name is only trimmed.
        vm.repo.addBlockedCountry(code.value.trim().uppercase(), name.value.trim())
        code.value = ""; name.value = ""
    }.onSuccess { reload.intValue++ }
        .onFailure { actionError.value = it.message }
}
