/*
 * The admin console's plans, support tickets and system settings, opened as in AdminTest and
 * checked in the stand-in's tables and on screen.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AdminServiceTest : AppTest() {

    /**
     * Reads the i-th toggleable node in semantics-tree order and is true only when its toggleable
     * state is Off; an index past the end throws.
     */
    private fun switchOff(i: Int) =
        rule.onAllNodes(isToggleable()).fetchSemanticsNodes()[i].config.getOrNull(SemanticsProperties.ToggleableState) == ToggleableState.Off

    /**
     * The id is read from the table after the add, and single() fails unless exactly one plan has
     * that name, so a duplicate name breaks the test.
     */
    @Test fun plansAddEditDelete() {
        console("Plans")
        waitText("Spotix Hunter")
        rule.onNodeWithText("Plan name").performTextInput("Test Plan")
        rule.onNodeWithText("Price").performTextInput("42")
        rule.onNodeWithText("Interval (e.g. month)").performTextInput("month")
        rule.onNodeWithText("Add plan").performClick()
        waitText("42 / month")
        val id = row("subscription_plans", "name", "Test Plan").s("id")!!
        rule.onNodeWithText("Test Plan").performClick()
        waitText("Edit plan")
        rule.onNodeWithText("Price").performTextClearance()
        rule.onNodeWithText("Price").performTextInput("43")
        // Index 0 takes the first node with the text "Inactive" in the edit form.
        rule.onAllNodesWithText("Inactive")[0].performClick()
        rule.onNodeWithText("Save").performClick()
        waitText("43 / month")
        // Each column is compared as text through s, so the stored number 43 shows up as "43".
        assertEquals(listOf("Test Plan", "43", "month", "inactive"), row("subscription_plans", "id", id).let { p -> listOf("name", "price", "interval", "status").map { p.s(it) } })
        // The new plan's delete icon is taken to be the last one in the list.
        rule.onAllNodesWithContentDescription("Delete plan").onLast().performClick()
        waitText("Delete this plan?")
        // With several nodes reading "Delete", the last one is taken as the dialog's confirm
        // button.
        rule.onAllNodesWithText("Delete").onLast().performClick()
        waitGone("Test Plan")
        assertTrue(rows("subscription_plans", "id", id).isEmpty())
    }

    @Test fun supportReplyAndClose() {
        console("Support")
        waitText("Payment question")
        // Newest first: the open "Payment question", then the answered one.
        rule.onAllNodesWithText("Reply")[0].performTextInput("Use the ERC-20 network.")
        // Index 0 writes into the open ticket's reply field, per the order noted above.
        rule.onAllNodesWithText("Send reply")[0].performClick()
        // until polls the table for up to 15 seconds and fails on timeout.
        until { row("support_tickets", "subject", "Payment question").s("status") == "answered" }
        assertEquals("Use the ERC-20 network.", row("support_tickets", "subject", "Payment question").s("admin_reply"))
        // Index 1 is the second ticket, the one that was already answered.
        rule.onAllNodesWithText("Close ticket")[1].performClick()
        waitText("Rejected")
        val closed = row("support_tickets", "subject", "Where do I see closed signals?")
        // Closing the ticket keeps its earlier reply in admin_reply.
        assertEquals(listOf("closed", "Open Signals and pick Successful or Unsuccessful."), listOf(closed.s("status"), closed.s("admin_reply")))
        // Exactly one node reads "Reply" and one reads "Replied" after both actions; counts match
        // whole text only.
        assertEquals(1, count("Reply"))
        assertEquals(1, count("Replied"))
    }

    @Test fun systemSignupSettingsCountriesAndTrialCodes() {
        console("System")
        waitText("KP  North Korea")
        // The first toggleable node is the sign-up switch; both the stored value and the switch's
        // on-screen state are awaited.
        rule.onAllNodes(isToggleable())[0].performClick()
        until { row("system_settings", "key", "signup_enabled").s("value") == "false" }
        until { switchOff(0) }

        rule.onNodeWithText("Platform name").performTextClearance()
        rule.onNodeWithText("Platform name").performTextInput("Spotix Pro")
        rule.onNodeWithText("Save").performClick()
        waitText("Settings saved")
        assertEquals("Spotix Pro", row("system_settings", "key", "platform_name").s("value"))

        // The code is typed in lowercase, and the next lines check that it is shown and stored as
        // "FR".
        rule.onNodeWithText("Country code").performTextInput("fr")
        rule.onNodeWithText("Country name").performTextInput("France")
        rule.onAllNodesWithText("Add")[0].performClick()
        waitText("FR  France")
        assertEquals("France", row("blocked_countries", "country_code", "FR").s("country_name"))
        // Sorted by name: Cuba, France, Iran, North Korea.
        rule.onAllNodesWithContentDescription("Delete")[1].performClick()
        waitGone("FR  France")
        // Deleting index 1 must have removed FR, leaving the three other codes, sorted here
        // because table order is not checked.
        assertEquals(listOf("CU", "IR", "KP"), backend.table("blocked_countries").mapNotNull { it.s("country_code") }.sorted())

        // The surrounding spaces and lowercase must be trimmed and uppercased into "SPRING24".
        rule.onNodeWithText("New trial code").performTextInput(" spring24 ")
        // The chosen plan chip must be stored as plan_type "enterprise".
        rule.onNodeWithText("Spotix Titan").performClick()
        rule.onAllNodesWithText("Add")[1].performClick()
        waitText("SPRING24")
        assertEquals(listOf("enterprise", "true"), row("trial_codes", "code", "SPRING24").let { listOf(it.s("plan_type"), it.s("is_active")) })
        // Newest first: SPRING24's switch follows the sign-up switch, its delete icon the three countries'.
        rule.onAllNodes(isToggleable())[1].performClick()
        until { row("trial_codes", "code", "SPRING24").s("is_active") == "false" }
        until { switchOff(1) }
        rule.onAllNodesWithContentDescription("Delete")[3].performClick()
        waitGone("SPRING24")
        assertTrue(rows("trial_codes", "code", "SPRING24").isEmpty())
    }
}
