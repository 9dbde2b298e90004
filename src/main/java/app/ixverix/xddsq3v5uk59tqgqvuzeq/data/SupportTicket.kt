/*
 * One support_tickets row as mySupportTickets and supportTicketsAdmin select it.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A missing status reads as "open"; reply and times stay null when absent. */
@Serializable
data class SupportTicket(
    val id: String,
    @SerialName("user_id") val userId: String? = null,
    val subject: String = "",
    val message: String = "",
    val status: String = "open",
    @SerialName("admin_reply") val adminReply: String? = null,
    @SerialName("created_at") val createdAt: String? = null,
)
