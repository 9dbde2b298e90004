/*
 * Saves the plan form through the repository, passing the editing id (null or an existing id), the
 * trimmed name, price and interval, and the untrimmed status. On success the form resets to blank
 * fields with status "active" and the reload counter increments. On failure the exception message
 * goes to the action error instead.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.AppViewModel

internal class PlansTabSavePlan(
    private val vm: AppViewModel,
    private val editingIdState: MutableState<String?>,
    private val nameState: MutableState<String>,
    private val priceState: MutableState<String>,
    private val intervalState: MutableState<String>,
    private val statusState: MutableState<String>,
    private val reloadState: MutableIntState,
    private val actionErrorState: MutableState<String?>,
    private val busyState: MutableState<Boolean>,
) : suspend () -> Unit {
    override suspend fun invoke() {
        try {
            vm.repo.savePlan(editingIdState.value, nameState.value.trim(), priceState.value.trim(), intervalState.value.trim(), statusState.value)
            editingIdState.value = null
            nameState.value = ""; priceState.value = ""; intervalState.value = ""; statusState.value = "active"
            reloadState.intValue += 1
        } catch (e: Exception) { actionErrorState.value = e.message }
        // Busy is cleared after both the success and the error path.
        busyState.value = false
    }
}
