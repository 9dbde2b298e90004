/*
 * Serializable pairing of a user id, read from the JSON field user_id, with a role string.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("app.ixverix.xddsq3v5uk59tqgqvuzeq.data.RoleRow")
data class RoleRow(
  @SerialName("user_id") val userId: String,
  val role: String,
)
