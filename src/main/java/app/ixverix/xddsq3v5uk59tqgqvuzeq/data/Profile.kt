/*
 * Holds a user's profile record decoded with kotlinx.serialization, mapping snake_case JSON keys
 * to Kotlin properties; only userId is required, and every other field falls back to null except
 * mustChangePassword, which defaults to false.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Nullable Boolean flags keep a missing key distinct from false, so callers can tell an unset
 * preference from a disabled one.
 */
@Serializable
data class Profile(
    @SerialName("user_id") val userId: String,
    val email: String? = null,
    @SerialName("full_name") val fullName: String? = null,
    val plan: String? = null,
    @SerialName("plan_name") val planName: String? = null,
    @SerialName("notification_email") val notificationEmail: Boolean? = null,
    @SerialName("notification_push") val notificationPush: Boolean? = null,
    @SerialName("notification_telegram") val notificationTelegram: Boolean? = null,
    @SerialName("must_change_password") val mustChangePassword: Boolean = false,
    @SerialName("trial_ends_at") val trialEndsAt: String? = null,
    @SerialName("titan_features_enabled") val titanFeaturesEnabled: Boolean? = null,
)
