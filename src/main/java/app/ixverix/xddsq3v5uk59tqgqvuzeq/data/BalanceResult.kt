/*
 * Serializable balance result in which equity, available and error all default to null when
 * missing from the input.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.data

import kotlinx.serialization.Serializable

@Serializable
data class BalanceResult(
    val equity: Double? = null,
    val available: Double? = null,
    val error: String? = null
)
