/*
 * Fetches subscription plans from the view model's repository; failures propagate to the caller.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.SubscriptionPlan
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.AppViewModel

internal suspend fun loadUpgradePlans(vm: AppViewModel): List<SubscriptionPlan> = vm.repo.plans()
