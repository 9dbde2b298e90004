/*
 * The support sheet from the top bar as the seed member: my tickets with the team's reply,
 * an empty subject sends nothing, a ticket is sent and shows, and the connection check reports both
 * a reachable and a failing service.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import org.junit.Assert.assertEquals
import org.junit.Test

class SupportTest : AppTest() {
    private fun Map<String, JsonElement>.s(key: String) = (this[key] as? JsonPrimitive)?.contentOrNull
    private fun mine() = backend.table("support_tickets").filter { it.s("user_id") == backend.userId(MEMBER) }
    private fun show(text: String) = rule.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText("FAQ"))).performScrollToNode(hasText(text))

    @Test fun ticketsSendAndNetworkCheck() {
        signIn(MEMBER) // 2 tickets, one answered
        waitText("Max Member")
        rule.onNodeWithContentDescription("Support").performClick()
        waitText("FAQ")
        show("Open Signals and pick Successful or Unsuccessful.")
        rule.onNodeWithText("Where do I see closed signals?").assertExists()

        // No subject: the button stays off and nothing is sent.
        show("Message")
        rule.onNodeWithText("Message").performTextInput("My withdrawal is late.")
        rule.onNodeWithText("Get support").assertIsNotEnabled().performClick()
        assertEquals(2, mine().size)

        rule.onNodeWithText("Subject").performTextInput("Withdrawal")
        rule.onNodeWithText("Get support").performClick()
        waitText("Ticket sent")
        val sent = mine().single { it.s("subject") == "Withdrawal" }
        assertEquals(listOf("My withdrawal is late.", "open"), listOf(sent.s("message"), sent.s("status")))
        show("Withdrawal")
        waitText("My withdrawal is late.")

        show("Check now")
        rule.onNodeWithText("Check now").performClick()
        waitText("Connected to the service")
        backend.tables.remove("support_tickets")
        rule.onNodeWithText("Check now").performClick()
        waitText("Can't reach the service")
    }
}
