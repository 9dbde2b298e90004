/*
 * Only records the clicked plan as awaiting delete confirmation; the click itself deletes nothing.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import androidx.compose.runtime.MutableState
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.AdminPlan

internal class PlansTabDeleteClick(
    private val plan: AdminPlan,
    private val confirmDeleteState: MutableState<AdminPlan?>,
) : () -> Unit {
    override fun invoke() { confirmDeleteState.value = plan }
}
