/*
 * A serializable plan record with a required id and optional details.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.data

import kotlinx.serialization.Serializable

/**
 * Decoding fails without id; any other absent field becomes null.
 */
@Serializable
data class AdminPlan(
    val id: String,
    val name: String? = null,
    val price: String? = null,
    val interval: String? = null,
    val status: String? = null,
    val users: Int? = null
)
