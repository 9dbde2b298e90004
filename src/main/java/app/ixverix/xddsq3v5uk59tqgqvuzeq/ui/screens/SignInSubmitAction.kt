/*
 * Builds the sign-in button handler. It wraps the screen's inputs, messages and state holders into
 * a no-argument lambda. The lambda hands all of them to submit, which reads the current field
 * values when the user taps.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.hapticfeedback.HapticFeedback
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.AppViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Arguments are forwarded in declaration order. Several are plain Strings, so a swapped pair would
 * still compile.
 */
internal fun SignInSubmitAction(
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
): () -> Unit = { submit(focus, vm, failedTitle, notConfigured, invalidEmail, passwordRequired, scope, banner, email, password, loading, haptics, lockedTitle, pausedTitle) }
