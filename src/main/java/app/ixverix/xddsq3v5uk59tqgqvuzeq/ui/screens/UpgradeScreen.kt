/*
 * Lets a signed-in user pick a subscription plan, pay for it by sending crypto to a shown wallet
 * address, and file the transaction hash as an upgrade request. UpgradeScreen loads plans, payment
 * settings and the user's last request in one effect keyed by a retry counter, then chooses
 * between a loading block, an error block, the read-only PendingView and the payment form. The
 * form keeps its choices (plan, coin, hash) in remembered state, and a successful submit bumps the
 * counter so the same effect reloads everything. UpgradePlanCard draws each plan, and priceText
 * formats prices for both the cards and the amount line.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.HourglassTop
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.ixverix.xddsq3v5uk59tqgqvuzeq.R
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.PaymentSettings
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.SubscriptionPlan
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.UpgradeRequest
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.AppViewModel
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.ChipRow
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.ErrorBlock
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.GradientButton
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.InfoBanner
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.LoadingBlock
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.SpotixCard
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.SubScreen
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.planLabel
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.spotixFieldColors
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.theme.Spotix
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

// Crypto currencies offered for the manual payment flow, in display order.
private val CRYPTOS = listOf("eth" to "ETH", "btc" to "BTC", "xrp" to "XRP", "solana" to "SOL")

/**
 * Puts text on the system clipboard as a plain-text clip labelled "Spotix", then shows a short
 * toast with the given message; the caller passes an already resolved string because this runs
 * outside composition.
 */
fun copyToClipboard(context: Context, text: String, toast: String) {
    val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    cm.setPrimaryClip(ClipData.newPlainText("Spotix", text))
    Toast.makeText(context, toast, Toast.LENGTH_SHORT).show()
}

// Upgrade flow: plans + crypto wallet + instructions + transaction hash.
// Shows the read-only pending state and a note when the last request was rejected.
@Composable
fun UpgradeScreen(vm: AppViewModel, onBack: () -> Unit) {
    val context = LocalContext.current
    val haptic = LocalHapticFeedback.current
    val uriHandler = LocalUriHandler.current
    val scope = rememberCoroutineScope()
    // Profile state comes from the view model's flow and is collected only while the lifecycle is
    // at least started; profile can be null and every use below goes through a safe call.
    val profileState by vm.profile.collectAsStateWithLifecycle()
    val profile = profileState.profile

    // Counter used only as the LaunchedEffect key: bumping it from the error block or after a
    // submit restarts the load from scratch.
    val retryState = remember { mutableIntStateOf(0) }
    var retry by retryState
    var loading by remember { mutableStateOf(true) }
    var loadError by remember { mutableStateOf<String?>(null) }
    var plans by remember { mutableStateOf<List<SubscriptionPlan>>(emptyList()) }
    var payment by remember { mutableStateOf(PaymentSettings()) }
    var request by remember { mutableStateOf<UpgradeRequest?>(null) }
    var selected by remember { mutableStateOf<SubscriptionPlan?>(null) }
    var selectedCrypto by remember { mutableStateOf("eth") }
    val hashState = remember { mutableStateOf("") }
    var hash by hashState
    val submittingState = remember { mutableStateOf(false) }
    var submitting by submittingState
    val submitErrorState = remember { mutableStateOf<String?>(null) }
    var submitError by submitErrorState
    val submittedState = remember { mutableStateOf(false) }
    var submitted by submittedState

    // Runs once on first composition and again whenever retry changes; it resets loading and
    // loadError before each attempt so the screen shows the spinner, not the old error.
    LaunchedEffect(retry) {
        // All three fetches need the user id, so with no id the effect does nothing further.
        val userId = vm.userId ?: return@LaunchedEffect
        loading = true
        loadError = null
        try {
            // The three fetches are started together with async and then awaited in order, so the
            // total wait is about the slowest call rather than the sum; any exception from the
            // awaits is caught below and its message becomes loadError.
            val p = async { loadUpgradePlans(vm) }
            val pay = async { loadPaymentSettings(vm) }
            val r = async { fetchUpgradeRequest(vm, userId) }
            plans = p.await()
            payment = pay.await()
            request = r.await()
            // Only fills the selection when none exists, so a reload after retry or submit keeps
            // the plan the user picked; with an empty plan list selected stays null and the submit
            // button is disabled.
            if (selected == null) selected = plans.firstOrNull()
        } catch (e: Exception) {
            loadError = e.message
        }
        loading = false
    }

    // Resolved here because stringResource is composable and cannot be called from the onClick and
    // copy lambdas that use these messages.
    val walletCopied = stringResource(R.string.wallet_copied)
    val hashRequired = stringResource(R.string.hash_required)

    SubScreen(stringResource(R.string.upgrade_plan), onBack) {
        // Branch order matters: loading wins over an error, and an error wins over the pending
        // view.
        when {
            loading -> LoadingBlock()
            loadError != null -> ErrorBlock(loadError!!) { retry++ }
            // A pending request shows the read-only view instead of the form while submitted is
            // false; a successful send clears it, so the reload that returns the new pending
            // request shows this view.
            request?.status == "pending" && !submitted -> PendingView(request!!, payment.supportEmail, uriHandler::openUri)
            else -> {
                LazyColumn(
                    Modifier.fillMaxSize().imePadding(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    item {
                        // Caps content at 720dp so the column does not stretch on wide screens;
                        // the LazyColumn's horizontal alignment centres it.
                        Column(Modifier.widthIn(max = 720.dp).fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            Text(
                                stringResource(R.string.current_plan, planLabel(profile?.plan, profile?.planName)),
                                color = Spotix.mutedForeground, style = MaterialTheme.typography.bodyMedium,
                            )
                            // Rejection is only a note here; the form is still shown so the user
                            // can send a new request.
                            if (request?.status == "rejected") {
                                InfoBanner(stringResource(R.string.upgrade_rejected), Spotix.destructive)
                            }
                        }
                    }

                    item(content = ComposableSingletonsUpgradeScreen.choosePlanTitleItem)

                    // Each plan is its own lazy item keyed by plan.id, which keeps selection and
                    // animation attached to the right card across reloads; LazyColumn requires
                    // these keys to be unique.
                    items(
                        plans.size,
                        key = KeyAtIndex({ (it as SubscriptionPlan).id }, plans),
                        contentType = ContentTypeAtIndex(NullContentType, plans),
                    ) { index ->
                        val plan = plans[index]
                        UpgradePlanCard(
                            plan,
                            selected?.id == plan.id,
                            Modifier.widthIn(max = 720.dp),
                        ) {
                            haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                            // Selection is stored as the plan object and compared by id, so a
                            // reloaded list still marks the same plan as selected.
                            selected = plan
                        }
                    }

                    // Shown in place of the plan cards when the fetch returned nothing.
                    if (plans.isEmpty()) {
                        item(content = ComposableSingletonsUpgradeScreen.noPlansItem)
                    }

                    item(content = ComposableSingletonsUpgradeScreen.payWithCryptoTitleItem)

                    // Payment details, instructions, transaction hash and submit.
                    item {
                        Column(Modifier.widthIn(max = 720.dp).fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                            // Switching coin only changes which wallet address and label are
                            // shown; the plan and hash are kept.
                            ChipRow(CRYPTOS, selectedCrypto) { selectedCrypto = it }
                            // Wallets are looked up by the coin key (for example "btc"); a missing
                            // entry becomes an empty string, which shows the unavailable text and
                            // hides the copy button.
                            val address = payment.wallets[selectedCrypto].orEmpty()
                            SpotixCard(Modifier.fillMaxWidth()) {
                                // Maps the selected key to its display label from CRYPTOS, for
                                // example "solana" gives "SOL".
                                val crypto = CRYPTOS.first { it.first == selectedCrypto }.second
                                Text(
                                    stringResource(R.string.wallet_address, crypto),
                                    color = Spotix.mutedForeground, style = MaterialTheme.typography.labelSmall,
                                )
                                Spacer(Modifier.height(6.dp))
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Text(
                                        text = address.ifBlank { stringResource(R.string.wallet_unavailable) },
                                        modifier = Modifier.weight(1f),
                                        color = if (address.isBlank()) Spotix.mutedForeground else Spotix.foreground,
                                        fontFamily = FontFamily.Monospace, fontSize = 13.sp,
                                    )
                                    if (address.isNotBlank()) {
                                        IconButton(
                                            onClick = CopyClickAction(context, address, walletCopied),
                                            content = ComposableSingletonsUpgradeScreen.copyIcon,
                                        )
                                    }
                                }
                                // The amount line appears only when a plan is selected, for
                                // example price "19" shows as "$19" through priceText.
                                selected?.let { plan ->
                                    Spacer(Modifier.height(6.dp))
                                    Text(
                                        stringResource(R.string.send_amount, priceText(plan.price)),
                                        color = Spotix.accent, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
                                    )
                                }
                            }

                            // Instructions
                            if (payment.instructions.isNotEmpty()) {
                                SpotixCard(Modifier.fillMaxWidth()) {
                                    Text(
                                        stringResource(R.string.payment_instructions),
                                        color = Spotix.foreground, style = MaterialTheme.typography.titleSmall,
                                    )
                                    Spacer(Modifier.height(8.dp))
                                    // Instructions are numbered from 1 in list order, so the first
                                    // line is shown as "1.".
                                    payment.instructions.forEachIndexed { i, line ->
                                        Row(Modifier.padding(vertical = 3.dp)) {
                                            Text("${i + 1}.", color = Spotix.primaryGlow, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                                            Spacer(Modifier.width(8.dp))
                                            Text(line, color = Spotix.mutedForeground, fontSize = 13.sp)
                                        }
                                    }
                                }
                            }

                            // Transaction hash + submit
                            OutlinedTextField(
                                value = hash, onValueChange = { hash = it.trim() },
                                modifier = Modifier.fillMaxWidth(),
                                textStyle = MaterialTheme.typography.bodyMedium.copy(fontFamily = FontFamily.Monospace),
                                label = ComposableSingletonsUpgradeScreen.transactionHashLabel,
                                singleLine = true,
                                shape = RoundedCornerShape(Spotix.radius),
                                colors = spotixFieldColors(),
                            )
                            // Holds both the local hash-required message and the message of a
                            // failed submit; it is cleared when a new submit starts.
                            submitError?.let { InfoBanner(it, Spotix.destructive) }
                            // The click checks in order: a selected plan, a user id, then a
                            // non-blank hash; a blank hash sets the hash-required message and
                            // sends nothing. The hash is already trimmed on every edit, so spaces
                            // alone count as blank.
                            GradientButton(
                                text = stringResource(R.string.payment_sent),
                                onClick = {
                                    val plan = selected ?: return@GradientButton
                                    val uid = vm.userId ?: return@GradientButton
                                    if (hash.isBlank()) { submitError = hashRequired; return@GradientButton }
                                    submitting = true; submitError = null
                                    // A failed request sets submitError; a sent one clears the
                                    // hash and submitted and bumps retry, so the effect reloads
                                    // the request and payment data. Either way submitting ends.
                                    scope.launch {
                                        submitUpgradeRequest(vm, uid, plan, profile, haptic, hashState, submittedState, retryState, submitErrorState, submittingState)
                                    }
                                },
                                enabled = selected != null,
                                loading = submitting,
                            )
                            // The support line opens a mailto link for the configured address and
                            // is hidden when no address is set.
                            if (payment.supportEmail.isNotBlank()) {
                                Text(
                                    stringResource(R.string.payment_support, payment.supportEmail),
                                    color = Spotix.mutedForeground, fontSize = 12.sp,
                                    textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth()
                                        .clickable { uriHandler.openUri("mailto:${payment.supportEmail}") },
                                )
                            }
                            Spacer(Modifier.height(16.dp))
                        }
                    }
                }
            }
        }
    }
}

// Prefixes a dollar sign unless the price already has one.
private fun priceText(price: String): String {
    // Trims first so the check and the result ignore surrounding spaces, for example " 9.99 "
    // becomes "$9.99" and "$5" stays "$5"; an empty price becomes "$".
    val trimmed = price.trim()
    if (trimmed.startsWith("\$")) return trimmed
    return "\$" + trimmed
}

// A selectable card for one subscription plan.
@Composable
private fun UpgradePlanCard(plan: SubscriptionPlan, selected: Boolean, modifier: Modifier, onClick: () -> Unit) {
    // The border colour animates between primary and the normal border as selection changes, while
    // its width switches at once from 1dp to 2dp.
    val border by animateColorAsState(if (selected) Spotix.primary else Spotix.border, label = "plan")
    val shape = RoundedCornerShape(Spotix.radius)
    // Clip comes before background so the tinted fill follows the rounded shape, and clickable
    // comes before padding so the whole card, padding included, is tappable.
    Column(
        modifier
            .fillMaxWidth()
            .clip(shape)
            .background(if (selected) Spotix.primary.copy(alpha = 0.12f) else Spotix.card)
            .border(if (selected) 2.dp else 1.dp, border, shape)
            .clickable(onClick = onClick)
            .padding(16.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The check-circle or empty-radio icon mirrors the selected flag, giving the list
            // radio-button behaviour driven by the caller's single selection.
            Icon(
                if (selected) Icons.Filled.CheckCircle else Icons.Filled.RadioButtonUnchecked, null,
                modifier = Modifier.size(20.dp),
                tint = if (selected) Spotix.primaryGlow else Spotix.mutedForeground,
            )
            Spacer(Modifier.width(10.dp))
            // The name takes the remaining width so the price column stays pinned to the right
            // edge.
            Text(plan.name, modifier = Modifier.weight(1f), color = Spotix.foreground, style = MaterialTheme.typography.titleMedium)
            Column(horizontalAlignment = Alignment.End) {
                Text(priceText(plan.price), color = Spotix.foreground, fontSize = 20.sp, fontWeight = FontWeight.Black)
                // A plan with no interval is labelled "lifetime".
                Text(plan.interval ?: "lifetime", color = Spotix.mutedForeground, fontSize = 11.sp)
            }
        }
        // The feature list and the spacing before it are drawn only when the plan has features.
        if (plan.features.isNotEmpty()) {
            Spacer(Modifier.height(10.dp))
            plan.features.forEach {
                Row(Modifier.padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Filled.Check, null, modifier = Modifier.size(14.dp), tint = Spotix.accent)
                    Spacer(Modifier.width(8.dp))
                    Text(it, color = Spotix.mutedForeground, fontSize = 13.sp)
                }
            }
        }
    }
}

/**
 * Read-only view for a request awaiting review: an hourglass badge, title and body text, a card
 * with the requested plan name and transaction hash, and an optional support link; it offers no
 * way to edit or cancel the request.
 */
@Composable
private fun PendingView(request: UpgradeRequest, supportEmail: String, openUri: (String) -> Unit) {
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center,
    ) {
        // An 80dp box clipped with a 40dp corner radius gives a full circle behind the hourglass
        // icon.
        Box(
            Modifier.size(80.dp).clip(RoundedCornerShape(40.dp)).background(Spotix.orange.copy(alpha = 0.16f)),
            contentAlignment = Alignment.Center,
        ) { Icon(Icons.Filled.HourglassTop, null, modifier = Modifier.size(36.dp), tint = Spotix.orange) }
        Spacer(Modifier.height(16.dp))
        Text(stringResource(R.string.upgrade_pending_title), color = Spotix.foreground, style = MaterialTheme.typography.titleLarge, textAlign = TextAlign.Center)
        Spacer(Modifier.height(8.dp))
        Text(stringResource(R.string.upgrade_pending_body), color = Spotix.mutedForeground, textAlign = TextAlign.Center)
        Spacer(Modifier.height(16.dp))
        SpotixCard(Modifier.widthIn(max = 520.dp).fillMaxWidth()) {
            // The plan label and name are shown only when the request carries a plan with a name;
            // otherwise the card starts with the hash.
            request.plan?.name?.let {
                Text(stringResource(R.string.plan), color = Spotix.mutedForeground, style = MaterialTheme.typography.labelSmall)
                Text(it, color = Spotix.foreground, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(8.dp))
            }
            Text(stringResource(R.string.transaction_hash), color = Spotix.mutedForeground, style = MaterialTheme.typography.labelSmall)
            // A request with no hash shows an empty line under the label rather than hiding it.
            Text(request.transactionHash.orEmpty(), color = Spotix.foreground, fontSize = 12.sp, fontFamily = FontFamily.Monospace)
        }
        // Same mailto link as on the form, opened through the handler passed in so this view does
        // not read the URI handler itself.
        if (supportEmail.isNotBlank()) {
            Spacer(Modifier.height(16.dp))
            Text(
                stringResource(R.string.payment_support, supportEmail),
                color = Spotix.primaryGlow, fontSize = 13.sp, textAlign = TextAlign.Center,
                modifier = Modifier.clickable { openUri("mailto:$supportEmail") },
            )
        }
    }
}
