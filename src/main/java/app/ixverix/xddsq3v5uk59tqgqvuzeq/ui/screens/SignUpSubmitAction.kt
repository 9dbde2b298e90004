/*
 * Builds the sign-up button handler. It captures the validation messages, password rules, form
 * state holders and view model. When the lambda runs, it passes them to submit in one fixed order.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.hapticfeedback.HapticFeedback
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.AppViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * The state holders are passed as references, so submit sees edits made after this lambda was
 * created. Eight String parameters sit side by side, so keep their order matched to submit or
 * messages silently swap.
 */
internal fun SignUpSubmitAction(
    focus: FocusManager,
    errPlan: String,
    errName: String,
    errCountry: String,
    errEmail: String,
    rules: List<Pair<String, Boolean>>,
    errPassword: String,
    errTerms: String,
    haptics: HapticFeedback,
    scope: CoroutineScope,
    plan: MutableState<String>,
    name: MutableState<String>,
    country: MutableState<Country?>,
    email: MutableState<String>,
    agreed: MutableState<Boolean>,
    error: MutableState<String?>,
    loading: MutableState<Boolean>,
    blockedFmt: String,
    vm: AppViewModel,
    password: MutableState<String>,
    done: MutableState<Boolean>,
): () -> Unit = { submit(focus, errPlan, errName, errCountry, errEmail, rules, errPassword, errTerms, haptics, scope, plan, name, country, email, agreed, error, loading, blockedFmt, vm, password, done) }
