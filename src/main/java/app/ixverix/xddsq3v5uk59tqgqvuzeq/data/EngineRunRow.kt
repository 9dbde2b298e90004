/*
 * Models one engine-run row serialized with kotlinx.serialization.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so any JSON key may be missing.
 */
@Serializable
data class EngineRunRow(
    val id: String? = null,
    val engine: String? = null,
    val trigger: String? = null,
    val generated: Int? = null,
    val closed: Int? = null,
    @SerialName("started_at") val startedAt: String? = null
)
