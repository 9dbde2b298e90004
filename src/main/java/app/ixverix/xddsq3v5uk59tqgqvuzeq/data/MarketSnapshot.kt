/*
 * Immutable record of one market reading: volatility, string labels and its fetch time.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.data

data class MarketSnapshot(
    val volatility: Double,
    val gateSymbol: String,
    val gateDir: String,
    val regime: String,
    val trendKey: String,
    val momentumKey: String,
    val volumeKey: String,
    val fetchedAt: Long,
)
