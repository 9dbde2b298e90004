/*
 * The notifications sheet from the top bar's bell as the seed member: a tap marks one read,
 * then delete one, mark all read and delete all, each checked in the stand-in's table and on
 * screen; the bell's unread badge follows.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.time.Instant
import java.util.UUID
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * Works on the member's rows of the backend's notifications table and reads the bell's badge from
 * its merged semantics text.
 */
class NotificationsTest : AppTest() {
    /**
     * Returns the column's content as a string, or null when the key is missing, the value is not
     * a primitive, or the value is JSON null.
     */
    private fun Map<String, JsonElement>.s(key: String) = (this[key] as? JsonPrimitive)?.contentOrNull
    private fun mine() = backend.table("notifications").filter { it.s("user_id") == backend.userId(MEMBER) }
    private fun until(condition: () -> Boolean) = rule.waitUntil(15_000, condition)
    private fun bell() = rule.onNodeWithContentDescription("Notifications")
    /**
     * Joins the bell's texts with ", "; it is the empty string when no badge text is shown.
     */
    private fun badge() = bell().fetchSemanticsNode().config.getOrNull(SemanticsProperties.Text).orEmpty().joinToString { it.text }

    @Test fun markReadDeleteAllAndBadge() {
        // The copies keep every other column of the member's first row, so they get its owner and
        // its read state; only the id, title and creation time change.
        val template = mine().first()
        listOf("Scan finished" to 2L, "Plan reminder" to 3L).forEach { (title, hoursAgo) ->
            backend.table("notifications") += template.toMutableMap().apply {
                put("id", JsonPrimitive(UUID.randomUUID().toString()))
                put("title", JsonPrimitive(title))
                // Two hours and three hours ago, written as an ISO instant.
                put("created_at", JsonPrimitive(Instant.now().minusSeconds(hoursAgo * 3600).toString()))
            }
        }
        signIn(MEMBER) // 3 unread, 1 read
        until { badge() == "3" }

        // A tap marks it read and closes the sheet; the badge drops.
        bell().performClick()
        waitText("Scan finished")
        rule.onNodeWithText("Scan finished").performClick()
        // The read flag is checked in the backend's table, not only on screen.
        until { mine().single { it.s("title") == "Scan finished" }.s("is_read") == "true" }
        waitGone("Plan reminder")
        until { badge() == "2" }

        bell().performClick()
        waitText("Welcome to Spotix")
        // Only the Delete button whose parent carries this title is clicked, which is that row's
        // own delete.
        rule.onNode(hasContentDescription("Delete") and hasParent(hasText("Welcome to Spotix"))).performClick()
        waitGone("Welcome to Spotix")
        // Four rows before the delete, three after it.
        assertEquals(3, mine().size)

        rule.onNodeWithText("Mark all read").performClick()
        until { mine().all { it.s("is_read") == "true" } }
        rule.onNodeWithText("Delete all").performClick()
        waitText("No notifications")
        assertEquals(0, mine().size)
        // Delete all reaches only the member's rows; the admin's one row stays.
        assertEquals(1, backend.table("notifications").count { it.s("user_id") == backend.userId(ADMIN) })
        rule.onNodeWithText("\u2715").performClick()
        // With nothing unread, the badge shows no text at all.
        until { badge() == "" }
    }
}
