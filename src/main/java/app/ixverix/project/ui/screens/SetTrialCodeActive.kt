/*
 * Sets a trial code row's active flag through the repository; success increments the reload
 * counter, and failure stores the exception message in actionError.
 */
package app.ixverix.project.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.TrialCodeRow
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.AppViewModel

suspend fun setTrialCodeActive(model: AppViewModel, row: TrialCodeRow, active: Boolean, reload: MutableIntState, actionError: MutableState<String?>) {
    // Only the row's id is sent.
    runCatching { model.repo.setTrialCodeActive(row.id, active) }
        .onSuccess { reload.intValue = reload.intValue + 1 }
        .onFailure { actionError.value = it.message }
}
