/*
 * One system_settings row (key, jsonb value), and the raw text of a settings value.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/** A missing or JSON-null value decodes as null. */
@Serializable
data class SettingRow(
    val key: String,
    val value: JsonElement? = null,
)

/** A string or other primitive gives its content, null gives "", anything else its JSON text. */
fun JsonElement?.asText(): String = when (this) {
    null -> ""
    is JsonPrimitive -> contentOrNull ?: ""
    else -> toString()
}
