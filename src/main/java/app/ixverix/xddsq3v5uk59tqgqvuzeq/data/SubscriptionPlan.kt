package app.ixverix.xddsq3v5uk59tqgqvuzeq.data

import kotlinx.serialization.Serializable

/**
 * A subscription plan.
 */
@Serializable
data class SubscriptionPlan(
    val id: String,
    val name: String,
    val price: String = "",
    val features: List<String> = emptyList(),
    val interval: String? = null,
    val status: String? = null,
)
