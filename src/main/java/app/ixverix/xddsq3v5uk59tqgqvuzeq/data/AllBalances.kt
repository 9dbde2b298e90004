/*
 * Serializable balances: an optional total plus per-exchange results keyed by string, defaulting
 * to empty.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.data

import kotlinx.serialization.Serializable

@Serializable
data class AllBalances(
    val total: Double? = null,
    val exchanges: Map<String, BalanceResult> = emptyMap()
)
