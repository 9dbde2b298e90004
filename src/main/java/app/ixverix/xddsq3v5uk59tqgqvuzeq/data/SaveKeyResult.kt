/*
 * Serializable result of saving a key, holding an ok flag, optional error text and optional
 * equity.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing fields decode to their defaults, so an empty object reads as ok=false with null error
 * and equity.
 */
@Serializable
@SerialName("app.ixverix.xddsq3v5uk59tqgqvuzeq.data.SaveKeyResult")
data class SaveKeyResult(
  @SerialName("ok") val ok: Boolean = false,
  @SerialName("error") val error: String? = null,
  @SerialName("equity") val equity: Double? = null,
)
