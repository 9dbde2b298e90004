/*
 * Reloads the dashboard by fetching recent signals and overall counts concurrently, publishing
 * them together as one fresh state, then refreshing status counts.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.update

suspend fun AppViewModel.loadDashboard(silent: Boolean = false) {
    // The spinner shows only when nothing is cached yet, and silent refreshes skip this step.
    if (!silent) _dashboard.update { it.copy(loading = it.recent.isEmpty(), error = null) }
    try {
        coroutineScope {
            val recentDeferred = async { repo.recentSignals() }
            val countsDeferred = async { repo.overallCounts() }
            val recent = recentDeferred.await()
            val (total, avgWinRate) = countsDeferred.await()
            // Replaces the whole state at once, which also clears any earlier error.
            _dashboard.value = DashboardState(loading = false, recent = recent, totalSignals = total, avgWinRate = avgWinRate)
        }
        loadStatusCounts()
    } catch (e: Exception) {
        // A silent refresh keeps the previous error instead of showing a new one
        _dashboard.update { it.copy(loading = false, error = if (silent) it.error else e.message) }
    }
}
