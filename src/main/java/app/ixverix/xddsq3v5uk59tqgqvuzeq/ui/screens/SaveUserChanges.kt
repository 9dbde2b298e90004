/*
 * Saves an edited user by writing the plan key, role and forced-password flag through the
 * repository, sending only the fields that differ from the loaded user. On success it closes the
 * editor and bumps the reload counter.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.AdminUser
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.AppViewModel

internal suspend fun saveUserChanges(
    user: AdminUser,
    vm: AppViewModel,
    planKey: MutableState<String>,
    role: MutableState<String>,
    forcePw: MutableState<Boolean>,
    editing: MutableState<AdminUser?>,
    reload: MutableIntState,
    saveError: MutableState<String?>,
    saving: MutableState<Boolean>
) {
    try {
        if (planKey.value != planKeyOf(user.profile.plan)) {
            vm.repo.setPlanKey(user.profile.userId, planKey.value)
        }
        if (role.value != user.role) {
            vm.repo.setRole(user.profile.userId, role.value)
        }
        // A null mustChangePassword counts as false, so leaving the box unchecked sends nothing.
        if (forcePw.value != (user.profile.mustChangePassword == true)) {
            vm.repo.setMustChangePassword(user.profile.userId, forcePw.value)
        }
        editing.value = null
        reload.intValue += 1
    } catch (e: Exception) {
        saveError.value = e.message
    }
    // Runs after success and after a caught error, so saving is always cleared.
    saving.value = false
}
