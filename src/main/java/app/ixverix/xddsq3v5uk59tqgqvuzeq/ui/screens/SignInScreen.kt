/*
 * Renders the sign-in form: email and password, the sign-in button, the reset mail dialog and the
 * way to sign-up. submit refuses empty or malformed fields before any request, then signs in
 * through the repository's login gate; a banner tells why an attempt was refused.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import android.util.Patterns
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import app.ixverix.xddsq3v5uk59tqgqvuzeq.R
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.SignInResult
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.AppViewModel
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.GradientButton
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.InfoBanner
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.PrismBackground
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.spotixFieldColors
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.theme.Spotix
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds the form state and builds the submit action from it. The reset dialog is drawn on top of
 * the form while showReset is set.
 */
@Composable
fun SignInScreen(model: AppViewModel, onBack: () -> Unit, onCreateAccount: () -> Unit) {
    val scope = rememberCoroutineScope()
    val focus = LocalFocusManager.current
    val haptics = LocalHapticFeedback.current

    // These four are MutableState holders rather than delegated vars, because SignInSubmitAction
    // receives the holders and submit reads and writes them outside composition.
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val loading = remember { mutableStateOf(false) }
    val banner = remember { mutableStateOf<Banner?>(null) }
    // A plain delegated flag, since only this composable reads and sets it.
    var showReset by remember { mutableStateOf(false) }

    // Every refusal text is resolved during composition and passed down as a plain string, because
    // submit and its coroutine cannot call stringResource.
    val failedTitle = stringResource(R.string.sign_in_failed)
    val notConfigured = stringResource(R.string.not_configured)
    val invalidEmail = stringResource(R.string.invalid_email)
    val passwordRequired = stringResource(R.string.password_required)
    val lockedTitle = stringResource(R.string.account_locked)
    val pausedTitle = stringResource(R.string.sign_in_paused)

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
                // onBack is called as is; the typed fields are not kept once this screen leaves
                // composition.
                IconButton(onClick = onBack, content = arrowBackIcon)
            }
            Column(
                Modifier.widthIn(max = 520.dp).fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                Text(
                    stringResource(R.string.welcome_back),
                    style = MaterialTheme.typography.headlineMedium,
                    color = Spotix.foreground,
                )
                Text(
                    stringResource(R.string.sign_in_subtitle),
                    style = MaterialTheme.typography.bodyMedium,
                    color = Spotix.mutedForeground,
                )

                // Blocked attempts (locked or paused) show in orange, other refusals in red.
                banner.value?.let { InfoBanner("${it.title}\n${it.message}", if (it.blocked) Spotix.orange else Spotix.destructive) }

                OutlinedTextField(
                    value = email.value,
                    onValueChange = { email.value = it },
                    label = emailLabel,
                    leadingIcon = emailIcon,
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                    modifier = Modifier.fillMaxWidth(),
                    colors = spotixFieldColors(),
                    shape = RoundedCornerShape(Spotix.radius),
                )
                OutlinedTextField(
                    value = password.value,
                    onValueChange = { password.value = it },
                    label = passwordLabel,
                    leadingIcon = lockIcon,
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    modifier = Modifier.fillMaxWidth(),
                    colors = spotixFieldColors(),
                    shape = RoundedCornerShape(Spotix.radius),
                )
                // Only sets showReset. The dialog itself is drawn after the form, outside the
                // scrolling column.
                TextButton(onClick = { showReset = true }, modifier = Modifier.align(Alignment.End), content = forgotPasswordButtonLabel)

                // SignInSubmitAction is given every holder and string that submit needs, and
                // loading.value drives the button's loading look.
                GradientButton(
                    text = stringResource(R.string.sign_in),
                    onClick = SignInSubmitAction(
                        focus, model, failedTitle, notConfigured, invalidEmail, passwordRequired, scope, banner,
                        email, password, loading, haptics, lockedTitle, pausedTitle,
                    ),
                    loading = loading.value,
                )
                // Hands over to sign-up through the caller without reading or clearing the fields.
                TextButton(onClick = onCreateAccount, modifier = Modifier.fillMaxWidth(), content = noAccountButtonLabel)
                Spacer(Modifier.height(24.dp))
            }
        }
    }

    // The reset dialog starts from the email typed so far.
    if (showReset) {
        // The email is trimmed once here, and the dialog uses it only as its starting value.
        // Closing the dialog sets showReset false, which removes it.
        ResetPasswordDialog(model, email.value.trim()) { showReset = false }
    }
}

// Refuses a malformed email or an empty password before any request, then signs in.
internal fun submit(
    focus: FocusManager,
    vm: AppViewModel,
    failedTitle: String,
    notConfigured: String,
    invalidEmail: String,
    passwordRequired: String,
    scope: CoroutineScope,
    banner: MutableState<Banner?>,
    email: MutableState<String>,
    password: MutableState<String>,
    loading: MutableState<Boolean>,
    haptics: HapticFeedback,
    lockedTitle: String,
    pausedTitle: String,
) {
    // Clearing focus first closes the keyboard before any banner appears.
    focus.clearFocus()
    banner.value = when {
        !Patterns.EMAIL_ADDRESS.matcher(email.value.trim()).matches() -> Banner(failedTitle, invalidEmail, false)
        password.value.isEmpty() -> Banner(failedTitle, passwordRequired, false)
        !vm.api.isConfigured() -> Banner(failedTitle, notConfigured, false)
        else -> null
    }
    // Any refusal triggers the long-press haptic and returns before loading is set, so no request
    // is made.
    if (banner.value != null) {
        haptics.performHapticFeedback(HapticFeedbackType.LongPress)
        return
    }
    // Set before launching, so the button shows loading at once; a banner from an earlier attempt
    // was already cleared by the checks above.
    loading.value = true
    // Runs in the screen's composition scope. The email sent is the same trimmed text that was
    // checked, while the password goes as typed. A Blocked result with status "locked" takes the
    // locked title; any other status takes the paused title, and both are drawn in orange.
    scope.launch {
        // Success needs no banner: the new session moves the app on to the main screen.
        banner.value = when (val result = vm.repo.signIn(email.value.trim(), password.value)) {
            is SignInResult.Success -> null
            is SignInResult.Blocked -> Banner(if (result.status == "locked") lockedTitle else pausedTitle, result.message, true)
            is SignInResult.Failed -> Banner(failedTitle, result.message, false)
        }
        // Cleared after every result, success included, once the banner has been set.
        loading.value = false
    }
}
