/*
 * Models one blocked-country record serialized with kotlinx.serialization.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails without country_name, while an absent code or reason becomes null.
 */
@Serializable
data class BlockedCountry(
    @SerialName("country_code") val countryCode: String? = null,
    @SerialName("country_name") val countryName: String,
    val reason: String? = null
)
