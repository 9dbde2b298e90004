/*
 * Submits an upgrade request, then records the outcome in the caller's Compose state holders.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import androidx.compose.ui.hapticfeedback.HapticFeedbackType

internal suspend fun submitUpgradeRequest(
    vm: app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.AppViewModel,
    userId: String,
    plan: app.ixverix.xddsq3v5uk59tqgqvuzeq.data.SubscriptionPlan,
    profile: app.ixverix.xddsq3v5uk59tqgqvuzeq.data.Profile?,
    haptics: androidx.compose.ui.hapticfeedback.HapticFeedback,
    hash: androidx.compose.runtime.MutableState<String>,
    forceForm: androidx.compose.runtime.MutableState<Boolean>,
    reload: androidx.compose.runtime.MutableIntState,
    sendError: androidx.compose.runtime.MutableState<String?>,
    sending: androidx.compose.runtime.MutableState<Boolean>,
) {
    try {
        // Email falls back from profile to session user to empty; a missing name becomes empty.
        vm.repo.submitUpgrade(userId, plan, hash.value, profile?.email ?: vm.session.value?.user?.email.orEmpty(), profile?.fullName.orEmpty())
        haptics.performHapticFeedback(HapticFeedbackType.LongPress)
        // Runs only after submission succeeds, clearing the hash, closing the form and bumping
        // reload.
        hash.value = ""
        forceForm.value = false
        reload.intValue += 1
    } catch (e: Exception) {
        // Failure leaves hash and form untouched and shows the exception's message, possibly null.
        sendError.value = e.message
    }
    sending.value = false
}
