/*
 * Looks up the user's upgrade request; any exception becomes null, indistinguishable from having
 * none.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.UpgradeRequest
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.AppViewModel

internal suspend fun fetchUpgradeRequest(vm: AppViewModel, userId: String): UpgradeRequest? =
    runCatching { vm.repo.myUpgradeRequest(userId) }.getOrNull()
