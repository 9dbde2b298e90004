/*
 * Groups six integer counts, each defaulting to zero when not supplied.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.data

data class AdminStats(
    val users: Int = 0,
    val pendingRequests: Int = 0,
    val openSignals: Int = 0,
    val signalsToday: Int = 0,
    val openTickets: Int = 0,
    val unreadNotifications: Int = 0
)
