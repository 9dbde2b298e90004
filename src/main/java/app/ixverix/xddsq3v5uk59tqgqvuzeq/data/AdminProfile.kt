/*
 * The profile columns the admin screens select, decoded with kotlinx.serialization.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Only user_id is required; absent columns decode as null. */
@Serializable
data class AdminProfile(
    @SerialName("user_id") val userId: String,
    val email: String? = null,
    @SerialName("full_name") val fullName: String? = null,
    val plan: String? = null,
    @SerialName("plan_name") val planName: String? = null,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("country_name") val countryName: String? = null,
    @SerialName("trial_ends_at") val trialEndsAt: String? = null,
    @SerialName("titan_features_enabled") val titanFeaturesEnabled: Boolean? = null,
    @SerialName("must_change_password") val mustChangePassword: Boolean? = null,
)
