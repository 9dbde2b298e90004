/*
 * Builds the sign-up form: plan cards, name, a country picker in a bottom sheet, email, password
 * with a live rule checklist, and a terms checkbox. Each form value lives in a MutableState
 * created in SignUpScreen; the fields read and write it through delegates, and the State objects
 * themselves go to the submit action and the country rows so they change the same values. submit
 * validates the fields in a fixed order, shows the first failure, then checks the chosen country
 * against a block list before calling the repository's signUp. Success sets the done flag, which
 * swaps the form for the SignupDone confirmation. A flag fetched once on entry decides whether the
 * form appears at all.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import android.util.Patterns
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ixverix.xddsq3v5uk59tqgqvuzeq.R
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.AppViewModel
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.GradientButton
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.InfoBanner
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.PrismBackground
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.spotixFieldColors
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.theme.Spotix
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * The plans offered on the form. Selection is stored as a plan's key, so keys must stay distinct.
 * The popular flag only adds a badge in PlanCard.
 */
private val SIGNUP_PLANS = listOf(
    SignupPlan(
        key = "enterprise",
        name = "Titan",
        price = "\$500",
        popular = false,
        features = listOf(
            "Premium signals only",
            "Real-time notifications",
            "VIP Telegram channel",
            "Email support",
        ),
    ),
    SignupPlan(
        key = "enterprise_pro",
        name = "Titan Pro",
        price = "\$2500",
        popular = true,
        features = listOf(
            "Everything in Titan",
            "Auto-trading on Bybit/OKX/Bitget",
            "Balance & PnL tracking",
            "Capital Rotation signals",
            "1-on-1 onboarding",
        ),
    ),
)

/**
 * The characters that satisfy the special-character password rule, tested one character at a time
 * with `in`. Any character not listed, such as a space, does not count.
 */
internal const val SPECIALS = "!@#\$%^&*()_+-=[]{};':\"\\|,.<>/?`~"

/**
 * One entry of the country picker, built from an ISO country code and its English display name.
 * The code doubles as the list item key.
 */
internal data class Country(val code: String, val name: String)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SignUpScreen(model: AppViewModel, onBack: () -> Unit, onSignIn: () -> Unit) {
    /**
     * Scope for the sign-up coroutine launched by submit, tied to this screen's composition.
     */
    val scope = rememberCoroutineScope()
    val focus = LocalFocusManager.current
    val haptics = LocalHapticFeedback.current
    val openUri = uriOpener(LocalUriHandler.current)

    /**
     * Each field keeps its MutableState object as well as a delegate, because the submit action
     * and the country rows must write the same state the fields display. The plan starts empty, so
     * submit rejects the form until a card is tapped.
     */
    val planState = remember { mutableStateOf("") }
    var plan by planState
    val nameState = remember { mutableStateOf("") }
    var name by nameState
    val countryState = remember { mutableStateOf<Country?>(null) }
    val country by countryState
    val emailState = remember { mutableStateOf("") }
    var email by emailState
    val passwordState = remember { mutableStateOf("") }
    var password by passwordState
    val termsState = remember { mutableStateOf(false) }
    var termsAccepted by termsState
    var showPassword by remember { mutableStateOf(false) }
    val loadingState = remember { mutableStateOf(false) }
    val loading by loadingState
    val errorState = remember { mutableStateOf<String?>(null) }
    val error by errorState
    val signupDoneState = remember { mutableStateOf(false) }
    val signupDone by signupDoneState

    /**
     * Null until the enabled check finishes, which keeps the submit button disabled. False shows
     * the disabled banner in place of the form.
     */
    var enabled by remember { mutableStateOf<Boolean?>(null) }
    LaunchedEffect(Unit) {
        // Runs once per entry into composition. A failing check counts as enabled, so the form
        // still appears.
        enabled = runCatching { model.repo.signupEnabled() }.getOrElse { true }
    }

    val countrySheetState = remember { mutableStateOf(false) }
    var showCountrySheet by countrySheetState

    /**
     * Resolved here because stringResource only works during composition, while submit runs later
     * from a click handler.
     */
    val planErr = stringResource(R.string.signup_err_plan)
    val nameErr = stringResource(R.string.signup_err_name)
    val countryErr = stringResource(R.string.signup_err_country)
    val emailErr = stringResource(R.string.invalid_email)
    val passwordErr = stringResource(R.string.signup_err_password)
    val termsErr = stringResource(R.string.signup_err_terms)
    /**
     * Format string whose placeholder submit fills with the blocked country's name.
     */
    val blockedFmt = stringResource(R.string.signup_blocked_country)

    /**
     * Built once per composition lifetime from every ISO country code. Names are always English,
     * whatever the device locale, and the list is sorted by that name.
     */
    val allCountries = remember {
        Locale.getISOCountries().map { code ->
            Country(code = code, name = Locale("", code).getDisplayCountry(Locale.ENGLISH))
        }.sortedBy { it.name }
    }

    /**
     * Recomputed on every recomposition from the current password. The same list feeds both the
     * checklist and the submit action's password rule.
     */
    val checks = passwordChecks(password)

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
                IconButton(onClick = onBack) {
                    Icon(Icons.Filled.ArrowBack, contentDescription = null, tint = Spotix.foreground)
                }
            }
            // Caps the form at 520dp so it stays narrow on wide screens, while still filling
            // narrower ones.
            Column(
                Modifier.widthIn(max = 520.dp).fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                Text(
                    stringResource(R.string.create_account),
                    style = MaterialTheme.typography.headlineMedium,
                    color = Spotix.foreground,
                )
                Text(
                    stringResource(R.string.signup_subtitle),
                    style = MaterialTheme.typography.bodyMedium,
                    color = Spotix.mutedForeground,
                )

                // The success view takes precedence over the enabled flag. Once signup is done,
                // the form is gone even if the flag changes later.
                if (signupDone) {
                    SignupDone(email = email.trim(), onSignIn = onSignIn)
                } else if (enabled == false) {
                    InfoBanner(stringResource(R.string.signup_disabled), Spotix.orange)
                } else {
                    Text(
                        stringResource(R.string.choose_plan),
                        style = MaterialTheme.typography.titleSmall,
                        color = Spotix.foreground,
                    )

                    // A tap stores the card's key. selected compares keys, so exactly one card, or
                    // none, is highlighted.
                    SIGNUP_PLANS.forEach { p ->
                        PlanCard(
                            plan = p,
                            selected = plan == p.key,
                            onClick = {
                                haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                                plan = p.key
                            },
                        )
                    }

                    InfoBanner(stringResource(R.string.trial_note), Spotix.accent)

                    // Shows either the validation message or a server or block-list message that
                    // submit wrote.
                    error?.let { InfoBanner(it, Spotix.destructive) }

                    OutlinedTextField(
                        value = name,
                        onValueChange = { name = it },
                        label = { Text(stringResource(R.string.full_name)) },
                        leadingIcon = { Icon(Icons.Filled.Person, contentDescription = null, tint = Spotix.mutedForeground) },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                        colors = spotixFieldColors(),
                        shape = RoundedCornerShape(Spotix.radius),
                    )

                    // Read-only field; the transparent overlay box opens the country sheet.
                    Box {
                        // Shows an empty string until a country is picked. It ignores typing
                        // because the only way to set a country is the sheet.
                        OutlinedTextField(
                            value = country?.name ?: "",
                            onValueChange = {},
                            readOnly = true,
                            label = { Text(stringResource(R.string.country)) },
                            leadingIcon = { Icon(Icons.Filled.Place, contentDescription = null, tint = Spotix.mutedForeground) },
                            singleLine = true,
                            modifier = Modifier.fillMaxWidth(),
                            colors = spotixFieldColors(),
                            shape = RoundedCornerShape(Spotix.radius),
                        )
                        Box(
                            Modifier
                                .matchParentSize()
                                .clickable { showCountrySheet = true },
                        )
                    }

                    OutlinedTextField(
                        value = email,
                        onValueChange = { email = it },
                        label = { Text(stringResource(R.string.email)) },
                        leadingIcon = { Icon(Icons.Filled.Email, contentDescription = null, tint = Spotix.mutedForeground) },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                        modifier = Modifier.fillMaxWidth(),
                        colors = spotixFieldColors(),
                        shape = RoundedCornerShape(Spotix.radius),
                    )

                    // The trailing icon flips showPassword, which switches between masked and
                    // plain text without touching the stored value.
                    OutlinedTextField(
                        value = password,
                        onValueChange = { password = it },
                        label = { Text(stringResource(R.string.password)) },
                        leadingIcon = { Icon(Icons.Filled.Lock, contentDescription = null, tint = Spotix.mutedForeground) },
                        singleLine = true,
                        visualTransformation = if (showPassword) VisualTransformation.None else PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                        modifier = Modifier.fillMaxWidth(),
                        colors = spotixFieldColors(),
                        shape = RoundedCornerShape(Spotix.radius),
                        trailingIcon = {
                            IconButton(onClick = { showPassword = !showPassword }) {
                                Icon(
                                    if (showPassword) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
                                    contentDescription = null,
                                    tint = Spotix.mutedForeground,
                                )
                            }
                        },
                    )

                    // Live password checklist.
                    if (password.isNotEmpty()) {
                        // Hidden while the password is empty. Once typing starts, every one of the
                        // five rules is listed, with unmet rules in the muted colour.
                        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            checks.forEach { (label, ok) ->
                                val ruleColor by animateColorAsState(
                                    targetValue = if (ok) Spotix.success else Spotix.mutedForeground,
                                    label = "rule",
                                )
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Icon(
                                        if (ok) Icons.Filled.CheckCircle else Icons.Filled.RadioButtonUnchecked,
                                        contentDescription = null,
                                        tint = ruleColor,
                                        modifier = Modifier.size(14.dp),
                                    )
                                    Spacer(Modifier.width(6.dp))
                                    Text(
                                        label,
                                        color = ruleColor,
                                        fontSize = 12.sp,
                                    )
                                }
                            }
                        }
                    }

                    // Ticking the box only sets termsAccepted. submit refuses the form while it is
                    // false.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(
                            checked = termsAccepted,
                            onCheckedChange = { termsAccepted = it },
                            colors = CheckboxDefaults.colors(
                                checkedColor = Spotix.primary,
                                uncheckedColor = Spotix.mutedForeground,
                            ),
                        )
                        Text(
                            stringResource(R.string.agree_terms),
                            color = Spotix.mutedForeground,
                            fontSize = 13.sp,
                            modifier = Modifier.weight(1f),
                        )
                        TextButton(onClick = { openUri("https://app.example/terms") }) {
                            Text("Terms")
                        }
                    }

                    // Receives the same 21 values that submit declares, in submit's parameter
                    // order. Disabled only while the enabled check is pending, and loading follows
                    // loadingState, which submit toggles.
                    GradientButton(
                        text = stringResource(R.string.sign_up),
                        onClick = SignUpSubmitAction(
                            focus, planErr, nameErr, countryErr, emailErr, checks, passwordErr, termsErr, haptics, scope,
                            planState, nameState, countryState, emailState, termsState, errorState, loadingState,
                            blockedFmt, model, passwordState, signupDoneState,
                        ),
                        enabled = enabled != null,
                        loading = loading,
                    )
                    TextButton(onClick = onSignIn, modifier = Modifier.fillMaxWidth()) {
                        Text(stringResource(R.string.have_account))
                    }
                }
                Spacer(Modifier.height(24.dp))
            }
        }
    }

    /**
     * Composed outside the scrolling column so the sheet overlays the whole screen. Dismissing it
     * only clears the flag.
     */
    if (showCountrySheet) {
        // Remembered inside the if block, so the query resets to empty each time the sheet opens.
        var countryQuery by remember { mutableStateOf("") }
        ModalBottomSheet(
            onDismissRequest = { showCountrySheet = false },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            containerColor = Spotix.card,
        ) {
            Column(
                Modifier
                    .fillMaxWidth()
                    .navigationBarsPadding()
                    .padding(horizontal = 16.dp),
            ) {
                OutlinedTextField(
                    value = countryQuery,
                    onValueChange = { countryQuery = it },
                    placeholder = { Text(stringResource(R.string.search_country)) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                    colors = spotixFieldColors(),
                    shape = RoundedCornerShape(Spotix.radius),
                )
                Spacer(Modifier.height(8.dp))
                // Re-filtered only when the query changes. A blank query shows every country;
                // otherwise the trimmed query is matched as a case-insensitive substring of the
                // English name, so "ger" keeps both Germany and Algeria.
                val filtered = remember(countryQuery) {
                    if (countryQuery.isBlank()) allCountries
                    else allCountries.filter { it.name.contains(countryQuery.trim(), ignoreCase = true) }
                }
                // Caps the list at 480dp so the search field stays in view above it.
                LazyColumn(Modifier.heightIn(max = 480.dp)) {
                    // The key lambda casts each item to Country and returns its ISO code, which is
                    // unique per entry, so rows keep their identity as the filter changes. The row
                    // content receives the country and sheet states so a pick can update both.
                    items(
                        filtered.size,
                        SignUpItemKey({ (it as Country).code }, filtered),
                        SignUpItemContentType(SignUpNoContentType(), filtered),
                        SignUpCountryItem(filtered, countryState, countrySheetState),
                    )
                }
            }
        }
    }
}

// Validates the form in order, then checks the country against the block list and signs up.
internal fun submit(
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
) {
    // Drops focus from whichever field is active before the result is shown.
    focus.clearFocus()
    // Checks run top to bottom and only the first failure is reported. For example, an empty plan
    // with an empty name shows only the plan error. A name of " A " trims to one character and
    // fails the two-character minimum.
    error.value = when {
        plan.value.isEmpty() -> errPlan
        name.value.trim().length < 2 -> errName
        country.value == null -> errCountry
        // matches() requires the whole trimmed string to fit the platform email pattern, so
        // surrounding spaces are ignored but inner ones fail.
        !Patterns.EMAIL_ADDRESS.matcher(email.value.trim()).matches() -> errEmail
        // Fails if any password rule is unmet, using the rule list computed at the last
        // composition.
        rules.any { !it.second } -> errPassword
        !agreed.value -> errTerms
        else -> null
    }
    // Haptic feedback fires only on a validation failure. Server-side failures later in the
    // coroutine give none.
    if (error.value != null) {
        haptics.performHapticFeedback(HapticFeedbackType.LongPress)
    } else {
        val c = country.value ?: return
        // Set before launching and cleared at the end of the coroutine, on both the success and
        // the caught-exception path.
        loading.value = true
        scope.launch {
            try {
                // A failed lookup is treated as "not blocked".
                val blocked = runCatching { vm.repo.blockedCountry(c.code) }.getOrNull()
                // A non-null result means the country is blocked. The message is the formatted
                // country name plus, if the result carries a reason, a space and that reason.
                // Signup is not attempted.
                if (blocked != null) {
                    error.value = String.format(blockedFmt, blocked.countryName) +
                        blocked.reason?.let { " $it" }.orEmpty()
                } else {
                    // Name and email are sent trimmed, matching what was validated. The password
                    // is sent exactly as typed, along with the plan key and both the country code
                    // and name.
                    vm.repo.signUp(name.value.trim(), email.value.trim(), password.value, plan.value, c.code, c.name)
                    // Switches the screen to SignupDone on the next recomposition.
                    done.value = true
                }
            } catch (e: Exception) {
                // Any exception from signUp surfaces as the banner text, using the exception's own
                // message.
                error.value = e.message
            }
            loading.value = false
        }
    }
}

/**
 * One selectable plan card. Selection changes the tint, the border width and colour, and the
 * leading icon. The border colour animates between states.
 */
@Composable
private fun PlanCard(plan: SignupPlan, selected: Boolean, onClick: () -> Unit) {
    val borderColor by animateColorAsState(
        targetValue = if (selected) Spotix.primary else Spotix.border,
        label = "border",
    )
    val shape = RoundedCornerShape(Spotix.radius)
    // Clipping before background and border keeps the tint and the click ripple inside the rounded
    // shape.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(if (selected) Spotix.primary.copy(alpha = 0.12f) else Spotix.card)
            .border(if (selected) 2.dp else 1.dp, borderColor, shape)
            .clickable(onClick = onClick)
            .padding(16.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                if (selected) Icons.Filled.CheckCircle else Icons.Filled.RadioButtonUnchecked,
                contentDescription = null,
                tint = if (selected) Spotix.primaryGlow else Spotix.mutedForeground,
                modifier = Modifier.size(20.dp),
            )
            Spacer(Modifier.width(10.dp))
            Text(plan.name, style = MaterialTheme.typography.titleMedium, color = Spotix.foreground, modifier = Modifier.weight(1f))
            // Adds the badge and its trailing gap only for plans marked popular, which pushes the
            // price to the right.
            if (plan.popular) {
                Box(
                    Modifier
                        .clip(RoundedCornerShape(50))
                        .background(Spotix.orange.copy(alpha = 0.18f))
                        .padding(horizontal = 8.dp, vertical = 3.dp),
                ) {
                    Text("MOST POPULAR", color = Spotix.orange, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                }
                Spacer(Modifier.width(8.dp))
            }
            Column(horizontalAlignment = Alignment.End) {
                Text(plan.price, color = Spotix.foreground, fontWeight = FontWeight.Black, fontSize = 20.sp)
                Text("lifetime", color = Spotix.mutedForeground, fontSize = 11.sp)
            }
        }
        Spacer(Modifier.height(10.dp))
        // One checked row per feature string, in list order.
        plan.features.forEach { f ->
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(vertical = 2.dp)) {
                Icon(Icons.Filled.Check, contentDescription = null, tint = Spotix.accent, modifier = Modifier.size(14.dp))
                Spacer(Modifier.width(8.dp))
                Text(f, color = Spotix.mutedForeground, fontSize = 13.sp)
            }
        }
    }
}

/**
 * Confirmation shown after a successful signup in place of the form. Its only action is the
 * sign-in callback.
 */
@Composable
private fun SignupDone(email: String, onSignIn: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Box(
            Modifier
                .size(72.dp)
                .clip(RoundedCornerShape(36.dp))
                .background(Spotix.success.copy(alpha = 0.18f)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                Icons.Filled.Email, contentDescription = null, tint = Spotix.success,
                modifier = Modifier.size(34.dp),
            )
        }
        Text(
            stringResource(R.string.signup_done_title),
            style = MaterialTheme.typography.titleLarge,
            color = Spotix.foreground,
            textAlign = TextAlign.Center,
        )
        // The signup_done_body resource receives the trimmed email as its format argument.
        Text(
            stringResource(R.string.signup_done_body, email),
            color = Spotix.mutedForeground,
            textAlign = TextAlign.Center,
        )
        GradientButton(
            text = stringResource(R.string.sign_in),
            onClick = onSignIn,
        )
    }
}

/**
 * Turns a two-letter code into a two-character string by shifting each uppercased letter's code
 * point by a fixed offset and joining the two results.
 */
internal fun flagEmoji(code: String): String {
    // Any input that is not exactly two characters long yields an empty string.
    if (code.length != 2) return ""
    val base = 127397
    // Uppercasing first makes lowercase codes produce the same result as uppercase ones.
    val first = Character.codePointAt(code.uppercase(), 0) + base
    val second = Character.codePointAt(code.uppercase(), 1) + base
    return String(Character.toChars(first)) + String(Character.toChars(second))
}

/** The password rules with whether [password] meets each; sign-up and the reset screen show them. */
@Composable
internal fun passwordChecks(password: String) = listOf(
    stringResource(R.string.pw_rule_length) to (password.length >= 8),
    stringResource(R.string.pw_rule_upper) to password.any { it.isUpperCase() },
    stringResource(R.string.pw_rule_lower) to password.any { it.isLowerCase() },
    stringResource(R.string.pw_rule_digit) to password.any { it.isDigit() },
    stringResource(R.string.pw_rule_special) to password.any { it in SPECIALS },
)
