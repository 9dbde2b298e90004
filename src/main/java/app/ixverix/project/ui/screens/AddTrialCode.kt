/*
 * Adds a normalized trial code with the chosen plan, then bumps the reload counter or records the
 * failure message.
 */
package app.ixverix.project.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.AppViewModel

suspend fun addTrialCode(model: AppViewModel, newCode: MutableState<String>, newCodePlan: MutableState<String>, reload: MutableIntState, actionError: MutableState<String?>) {
    runCatching {
        // Trimmed and upper-cased, so " abc1 " is sent as "ABC1".
        val code = newCode.value.trim().uppercase()
        model.repo.addTrialCode(code, newCodePlan.value)
        // Runs only if the add returned normally, so a failure leaves the typed text in place.
        newCode.value = ""
    }
        .onSuccess { reload.intValue = reload.intValue + 1 }
        .onFailure { actionError.value = it.message }
}
