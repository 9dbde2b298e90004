/*
 * Loads payment settings, falling back to a default-constructed PaymentSettings when the
 * repository call throws.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.PaymentSettings
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.AppViewModel

internal suspend fun loadPaymentSettings(vm: AppViewModel): PaymentSettings =
    runCatching { vm.repo.paymentSettings() }.getOrElse { PaymentSettings() }
