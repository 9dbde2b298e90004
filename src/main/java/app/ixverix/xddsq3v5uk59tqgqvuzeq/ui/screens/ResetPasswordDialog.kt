/*
 * Asks for the reset mail: an email field filled with the given address and a send button that
 * runs resetPasswordRequest, which shows the confirmation or the error under the field. Used from
 * sign-in and from Settings.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import app.ixverix.xddsq3v5uk59tqgqvuzeq.R
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.AppViewModel
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.spotixFieldColors
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.theme.Spotix
import kotlinx.coroutines.launch

/**
 * Only the starting email comes from the caller. The field text, the outcome text and the sending
 * flag live in this dialog, and the request runs in resetPasswordRequest, which is handed those
 * holders.
 */
@Composable
fun ResetPasswordDialog(vm: AppViewModel, email: String, onDone: () -> Unit) {
    val scope = rememberCoroutineScope()
    // remember has no key, so email is read once; a different email argument on a later
    // recomposition does not replace what the user typed.
    val resetEmail = remember { mutableStateOf(email) }
    // Null until resetPasswordRequest writes to it. Confirmation and failure share this one
    // string, with no separate error flag.
    val result = remember { mutableStateOf<String?>(null) }
    // Set true on each tap, which disables the send button. Nothing in this dialog sets it back,
    // so clearing it is up to resetPasswordRequest.
    val sending = remember { mutableStateOf(false) }
    // Resolved during composition because the coroutine that reports success cannot call
    // stringResource.
    val sentText = stringResource(R.string.reset_sent)

    // Full width less a margin: the platform's default dialog width keeps re-laying out the window
    // around the text field under Robolectric.
    AlertDialog(
        onDismissRequest = onDone,
        modifier = Modifier.padding(24.dp),
        properties = DialogProperties(usePlatformDefaultWidth = false),
        containerColor = Spotix.card,
        title = resetPasswordTitle,
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(stringResource(R.string.reset_password_body), color = Spotix.mutedForeground)
                // Single line with an email keyboard. Each keystroke replaces resetEmail, the
                // holder the send button passes on.
                OutlinedTextField(
                    value = resetEmail.value,
                    onValueChange = { resetEmail.value = it },
                    label = resetEmailLabel,
                    leadingIcon = emailIcon,
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                    modifier = Modifier.fillMaxWidth(),
                    colors = spotixFieldColors(),
                    shape = RoundedCornerShape(Spotix.radius),
                )
                // Drawn in the foreground colour whichever outcome it holds.
                result.value?.let { Text(it, color = Spotix.foreground) }
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    sending.value = true
                    scope.launch(block = resetPasswordRequest(vm, resetEmail, sentText, result, sending))
                },
                enabled = !sending.value,
                content = sendResetLinkButtonLabel,
            )
        },
        dismissButton = { TextButton(onClick = onDone, content = cancelButtonLabel) },
    )
}
