/*
 * Decoded attempt outcome whose fields default to null when absent.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.data

import kotlinx.serialization.Serializable

@Serializable
data class AttemptResult(
    val blocked: Boolean? = null,
    val message: String? = null,
)
