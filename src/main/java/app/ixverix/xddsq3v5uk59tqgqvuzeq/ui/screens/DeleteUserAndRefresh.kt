/*
 * Deletes a user through the repository. Success increments reload, and failure puts the exception
 * message into actionError instead of throwing.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.AdminUser
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.AppViewModel

internal suspend fun deleteUserAndRefresh(
    vm: AppViewModel,
    user: AdminUser,
    reload: MutableIntState,
    actionError: MutableState<String?>
) {
    runCatching { vm.repo.deleteUser(user.profile.userId) }
        .onSuccess { reload.intValue += 1 }
        .onFailure { actionError.value = it.message }
}
