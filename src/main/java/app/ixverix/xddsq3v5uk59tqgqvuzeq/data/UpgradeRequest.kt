/*
 * Models an upgrade request record decoded with kotlinx.serialization, mapping snake_case keys to
 * Kotlin properties.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing optional keys decode as null, and a missing status becomes "pending".
 */
@Serializable
data class UpgradeRequest(
    val id: String,
    @SerialName("user_id") val userId: String,
    @SerialName("plan_id") val planId: String? = null,
    @SerialName("transaction_hash") val transactionHash: String? = null,
    val status: String = "pending",
    @SerialName("submitted_at") val submittedAt: String? = null,
    @SerialName("subscription_plans") val plan: PlanRef? = null
) {
    /**
     * Nested object read from the subscription_plans key; price stays a string.
     */
    @Serializable
    data class PlanRef(
        val name: String? = null,
        val price: String? = null
    )
}
