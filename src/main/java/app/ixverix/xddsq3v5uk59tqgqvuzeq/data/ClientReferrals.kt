/*
 * Models a client's referral data for kotlinx.serialization. Snake_case JSON keys map to camelCase
 * properties through SerialName, and absent keys take the declared defaults.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The class-level SerialName sets the type's serial name rather than a JSON key; users becomes an
 * empty list when absent.
 */
@Serializable
@SerialName("app.ixverix.xddsq3v5uk59tqgqvuzeq.data.ClientReferrals")
data class ClientReferrals(
    @SerialName("client_name") val clientName: String? = null,
    @SerialName("trial_code") val trialCode: TrialCode? = null,
    val users: List<ReferredUser> = emptyList(),
    val stats: Stats? = null
) {
    /**
     * Only id is required; plan falls back to "free" and isPaid to false.
     */
    @Serializable
    @SerialName("app.ixverix.xddsq3v5uk59tqgqvuzeq.data.ClientReferrals.ReferredUser")
    data class ReferredUser(
        val id: String,
        @SerialName("full_name") val fullName: String? = null,
        val email: String? = null,
        val plan: String = "free",
        @SerialName("created_at") val createdAt: String? = null,
        @SerialName("trial_ends_at") val trialEndsAt: String? = null,
        @SerialName("is_paid") val isPaid: Boolean = false
    )

    /**
     * Each count falls back to zero when absent.
     */
    @Serializable
    @SerialName("app.ixverix.xddsq3v5uk59tqgqvuzeq.data.ClientReferrals.Stats")
    data class Stats(
        val total: Int = 0,
        val paid: Int = 0,
        val free: Int = 0
    )

    /**
     * Only code is required; the other fields stay null when absent.
     */
    @Serializable
    @SerialName("app.ixverix.xddsq3v5uk59tqgqvuzeq.data.ClientReferrals.TrialCode")
    data class TrialCode(
        val code: String,
        @SerialName("plan_type") val planType: String? = null,
        @SerialName("is_active") val isActive: Boolean? = null,
        @SerialName("usage_count") val usageCount: Int? = null
    )
}
