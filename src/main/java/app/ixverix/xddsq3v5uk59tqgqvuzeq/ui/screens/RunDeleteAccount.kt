/*
 * Deletes the account through the view model and turns its Result into dialog state and a toast.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import app.ixverix.xddsq3v5uk59tqgqvuzeq.R
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.AppViewModel

internal suspend fun runDeleteAccount(
    vm: AppViewModel,
    deleting: MutableState<Boolean>,
    context: Context,
    confirmDelete: MutableState<Boolean>,
    deleteError: MutableState<String?>,
) {
    val result = vm.deleteAccount()
    // Cleared before the outcome check, so the progress state ends on both success and failure.
    deleting.value = false
    if (result.isSuccess) {
        confirmDelete.value = false
        Toast.makeText(context, context.getString(R.string.account_deleted), Toast.LENGTH_LONG).show()
    }
    // A null exception message is stored as null.
    result.exceptionOrNull()?.let { deleteError.value = it.message }
}
