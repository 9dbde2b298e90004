/*
 * Sets a new password after a recovery link or for a must-change-password profile: new and confirm
 * fields checked against the sign-up password rules, then the view model's updatePassword (through
 * SupabaseApi.updatePassword), which leaves recovery on success. Its error is shown as it comes: a
 * recovery link alone opens no session, so there it reads "Session expired...". Back and cancel
 * sign out, which also leaves recovery.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import app.ixverix.spotix.ui.screens.ComposableSingletonsResetPasswordScreen
import app.ixverix.xddsq3v5uk59tqgqvuzeq.R
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.AppViewModel
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.GradientButton
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.InfoBanner
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.PrismBackground
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.spotixFieldColors
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.theme.Spotix
import kotlinx.coroutines.launch

/**
 * The field values, the error and the loading flag are local state. The rule checks are rebuilt
 * from newPassword on every recomposition, and the save click validates before any call reaches
 * the view model.
 */
@Composable
fun ResetPasswordScreen(vm: AppViewModel) {
    val scope = rememberCoroutineScope()
    val focus = LocalFocusManager.current
    // Supplies the fixed icon and label slots used below.
    val slots = ComposableSingletonsResetPasswordScreen

    // Both fields start empty each time the screen enters composition.
    var newPassword by remember { mutableStateOf("") }
    var confirm by remember { mutableStateOf("") }
    // Holds either a validation message or the failure message from updatePassword; null shows no
    // banner.
    var error by remember { mutableStateOf<String?>(null) }
    // True only while updatePassword is in flight; it is handed to GradientButton.
    var loading by remember { mutableStateOf(false) }

    // Resolved during composition because the click handler and its coroutine cannot call
    // stringResource.
    val mismatch = stringResource(R.string.passwords_dont_match)
    val savedText = stringResource(R.string.password_saved)
    // Each check pairs a message with whether that rule is met. The click shows the message of the
    // first pair whose flag is false.
    val checks = passwordChecks(newPassword)

    PrismBackground {
        Column(
            Modifier
                .fillMaxSize()
                .safeDrawingPadding()
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Row(Modifier.fillMaxWidth()) {
                // This screen takes no navigation callback; the back arrow's only action is
                // vm.signOut().
                IconButton(onClick = { vm.signOut() }, content = slots.backIcon)
            }
            Column(
                Modifier.widthIn(max = 520.dp).fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                Text(
                    stringResource(R.string.set_new_password),
                    style = MaterialTheme.typography.headlineMedium,
                    color = Spotix.foreground,
                )
                Text(
                    stringResource(R.string.set_new_password_body),
                    style = MaterialTheme.typography.bodyMedium,
                    color = Spotix.mutedForeground,
                )

                // Drawn above the fields in the destructive colour, for validation and server
                // errors alike.
                error?.let { InfoBanner(it, Spotix.destructive) }

                OutlinedTextField(
                    value = newPassword,
                    onValueChange = { newPassword = it },
                    label = slots.newPasswordLabel,
                    leadingIcon = slots.newPasswordIcon,
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    modifier = Modifier.fillMaxWidth(),
                    colors = spotixFieldColors(),
                    shape = RoundedCornerShape(Spotix.radius),
                )
                OutlinedTextField(
                    value = confirm,
                    onValueChange = { confirm = it },
                    label = slots.confirmPasswordLabel,
                    leadingIcon = slots.confirmPasswordIcon,
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    modifier = Modifier.fillMaxWidth(),
                    colors = spotixFieldColors(),
                    shape = RoundedCornerShape(Spotix.radius),
                )

                // Clearing focus first closes the keyboard. For example, a new password that fails
                // one rule plus a different confirm shows that rule's message, not the mismatch.
                // With every rule met and confirm differing, the mismatch text is shown. Only a
                // null error starts the request.
                GradientButton(
                    text = stringResource(R.string.save),
                    onClick = {
                        focus.clearFocus()
                        // The first unmet rule is shown, then a mismatch; either sends nothing.
                        error = checks.firstOrNull { !it.second }?.first ?: mismatch.takeIf { newPassword != confirm }
                        if (error == null) {
                            // Set before launching, so the button shows its loading state at once.
                            loading = true
                            // Runs in this screen's composition scope, so it is cancelled if the
                            // screen leaves composition while updatePassword is suspended.
                            scope.launch {
                                // On success recovery ends and the main screen shows the message.
                                vm.updatePassword(newPassword)
                                    .onSuccess { vm.showMessage(savedText) }
                                    .onFailure { error = it.message }
                                // Cleared after either outcome. A failure's message replaces any
                                // earlier error, and a failure without a message leaves error
                                // null, so no banner shows.
                                loading = false
                            }
                        }
                    },
                    loading = loading,
                )
                // Cancel has the same effect as the back arrow.
                TextButton(onClick = { vm.signOut() }, modifier = Modifier.fillMaxWidth(), content = slots.cancelText)
            }
        }
    }
}
