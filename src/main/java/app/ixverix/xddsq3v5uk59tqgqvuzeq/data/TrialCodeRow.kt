/*
 * Describes one trial-code row decoded with kotlinx.serialization, mapping snake_case keys onto
 * properties.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id is required; absent keys decode as null.
 */
@Serializable
data class TrialCodeRow(
    val id: String,
    val code: String? = null,
    @SerialName("plan_type") val planType: String? = null,
    @SerialName("is_active") val isActive: Boolean? = null,
    @SerialName("usage_count") val usageCount: Int? = null
)
