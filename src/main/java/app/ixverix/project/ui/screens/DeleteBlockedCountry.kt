/*
 * Removes a blocked country through the view model's repository; success increments the reload
 * counter, and failure stores the exception message in actionError.
 */
package app.ixverix.project.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.BlockedCountry
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.AppViewModel

suspend fun deleteBlockedCountry(model: AppViewModel, country: BlockedCountry, reload: MutableIntState, actionError: MutableState<String?>) {
    // A null country code is passed to the repository as an empty string.
    runCatching { model.repo.deleteBlockedCountry(country.countryCode ?: "") }
        .onSuccess { reload.intValue = reload.intValue + 1 }
        .onFailure { actionError.value = it.message }
}
