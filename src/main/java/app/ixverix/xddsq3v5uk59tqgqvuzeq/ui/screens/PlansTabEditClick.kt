/*
 * Loads an existing plan into the edit form. Its id marks the form as editing, a null name, price
 * or interval becomes an empty string, and a null status falls back to "active", the same default
 * the save reset uses.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import androidx.compose.runtime.MutableState
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.AdminPlan

internal class PlansTabEditClick(
    private val plan: AdminPlan,
    private val editingIdState: MutableState<String?>,
    private val nameState: MutableState<String>,
    private val priceState: MutableState<String>,
    private val intervalState: MutableState<String>,
    private val statusState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        editingIdState.value = plan.id; nameState.value = plan.name.orEmpty(); priceState.value = plan.price.orEmpty()
        intervalState.value = plan.interval.orEmpty(); statusState.value = plan.status ?: "active"
    }
}
