/*
 * Holds one notification record decoded with kotlinx.serialization, mapping snake_case keys to
 * properties and giving defaults so records missing fields still decode.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AppNotification(
    val id: String,
    @SerialName("user_id") val userId: String? = null,
    val type: String = "signal",
    val title: String = "",
    val body: String? = null,
    @SerialName("signal_id") val signalId: String? = null,
    @SerialName("is_read") val isRead: Boolean = false,
    @SerialName("created_at") val createdAt: String? = null,
) {
    val createdMillis: Long get() = parseTimestamp(createdAt)

    companion object {
        // Column list matching the serial names above, so queries fetch exactly these fields.
        const val SELECT = "id,user_id,type,title,body,signal_id,is_read,created_at"
    }
}
