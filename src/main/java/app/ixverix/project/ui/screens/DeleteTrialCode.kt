/*
 * Deletes a trial code by its row id; on success the reload counter increments, and any thrown
 * exception is caught, with its message placed in actionError instead of propagating.
 */
package app.ixverix.project.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.TrialCodeRow
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.AppViewModel

suspend fun deleteTrialCode(model: AppViewModel, row: TrialCodeRow, reload: MutableIntState, actionError: MutableState<String?>) {
    runCatching { model.repo.deleteTrialCode(row.id) }
        .onSuccess { reload.intValue = reload.intValue + 1 }
        .onFailure { actionError.value = it.message }
}
