package app.ixverix.xddsq3v5uk59tqgqvuzeq.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Login gate response shape; every field is optional.
 */
@Serializable
data class LoginGate(
    val allowed: Boolean? = null,
    val blocked: Boolean? = null,
    val message: String? = null,
    @SerialName("attempt_token") val attemptToken: String? = null,
)
