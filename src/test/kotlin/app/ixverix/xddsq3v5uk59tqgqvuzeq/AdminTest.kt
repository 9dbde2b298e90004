/*
 * The admin console opened from the dashboard's admin button as the seed admin
 * (overview and broadcast, users, upgrade requests, signals), each checked in the stand-in's tables
 * and on screen; and no way in for a member. AdminServiceTest holds plans, support and system.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.parseTimestamp
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Returns a primitive's content as text, such as "43" or "true", and null for a missing key, a
 * JSON null or a non-primitive value.
 */
internal fun Map<String, JsonElement>.s(key: String) = (this[key] as? JsonPrimitive)?.contentOrNull
/**
 * Matches rows by exact string equality on one column, so a number column is matched by its text.
 */
internal fun AppTest.rows(table: String, key: String, value: String) = backend.table(table).filter { it.s(key) == value }
/**
 * single() throws when the match count is zero or more than one, which makes each row lookup an
 * assertion too.
 */
internal fun AppTest.row(table: String, key: String, value: String) = rows(table, key, value).single()
/**
 * Polls the condition for up to 15,000 ms and throws a timeout when it never holds.
 */
internal fun AppTest.until(condition: () -> Boolean) = rule.waitUntil(15_000, condition)
/**
 * Counts nodes whose text equals the argument exactly; the result is 0 when none exist.
 */
internal fun AppTest.count(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().size

/** Signs in as the admin and opens the console with the dashboard's admin button, on [tab]. */
internal fun AppTest.console(tab: String? = null) {
    signIn(ADMIN)
    waitText("Admin")
    rule.onNodeWithText("Admin").performClick()
    waitText("Admin console")
    // Requiring the Tab role keeps a tab label that also appears elsewhere on screen, such as a
    // tile, from matching, and the scroll reaches tabs that start off screen.
    if (tab != null) rule.onNode(hasText(tab) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab))
        .performScrollTo().performClick()
}

class AdminTest : AppTest() {
    /** A pending upgrade request, as the member's upgrade flow stores it. */
    private fun request(id: String, email: String, plan: String, submitted: String) {
        // The plan id is looked up by name, so the plan must exist exactly once, and the hash is
        // "0x" followed by the id, so "r2" becomes the "0xr2" that another test waits for.
        backend.table("upgrade_requests") += mutableMapOf<String, JsonElement>(
            "id" to JsonPrimitive(id), "user_id" to JsonPrimitive(backend.userId(email)),
            "plan_id" to JsonPrimitive(row("subscription_plans", "name", plan).s("id")), "transaction_hash" to JsonPrimitive("0x$id"),
            "status" to JsonPrimitive("pending"), "submitted_at" to JsonPrimitive(submitted), "approved_at" to JsonNull, "approved_by" to JsonNull,
        )
    }

    /** The value shown under an overview tile's label. */
    private fun tile(label: String): String {
        // Any node with text matches an empty substring, so this collects every text on screen in
        // tree order from the unmerged tree.
        val texts = rule.onAllNodes(hasText("", substring = true), useUnmergedTree = true).fetchSemanticsNodes()
            .flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
        // The value is the text after the last occurrence of the label; a missing label gives
        // lastIndexOf -1 and so returns the first text on screen instead of failing.
        return texts[texts.lastIndexOf(label) + 1]
    }

    @Test fun overviewCountsAndBroadcast() {
        request("r1", MEMBER, "Spotix Titan", "2025-01-01T00:00:00Z")
        console()
        waitText("Unread notifications")
        // The open-signals figure is counted from the table's pending rows rather than written as
        // a constant.
        val openSignals = backend.table("signals").count { it.s("status") == "pending" }
        // The expected values pair up in order with the five labels.
        assertEquals(listOf("3", "1", "$openSignals", "1", "3"),
            listOf("Users", "Pending requests", "Open signals", "Open tickets", "Unread notifications").map(::tile))
        rule.onNodeWithText("Title").performTextInput("Maintenance")
        rule.onNodeWithText("Message").performTextInput("Back at noon.")
        rule.onNodeWithText("Send broadcast").performClick()
        waitText("Send this notification to every user?")
        // The last "Send broadcast" node is the confirm button in the dialog.
        rule.onAllNodesWithText("Send broadcast").onLast().performClick()
        waitText("Sent to 3 users")
        val sentTo = rows("notifications", "title", "Maintenance").map { it.s("user_id") }
        // Equal sets together with a size of 3 mean one notification per profile and no
        // duplicates.
        assertEquals(backend.table("profiles").map { it.s("user_id") }.toSet(), sentTo.toSet())
        assertEquals(3, sentTo.size)
    }

    @Test fun usersSearchEditResetAndDelete() {
        console("Users")
        waitText("Users: 3")
        rule.onNodeWithText("Search users").performTextInput("member")
        waitText("Users: 1")
        rule.onNodeWithText("Max Member").performClick()
        waitText("Must change password")
        // The role chip and the plan chip are picked by their visible labels; the plan chip is
        // stored as "enterprise".
        rule.onNodeWithText("client").performClick()
        rule.onNodeWithText("titan").performClick()
        // onNode requires exactly one toggleable node in the dialog.
        rule.onNode(isToggleable()).performClick()
        rule.onNodeWithText("Save").performClick()
        // The other columns are checked only once this flag is stored, as the last sign that the
        // save has landed.
        until { row("profiles", "email", MEMBER).s("must_change_password") == "true" }
        val id = backend.userId(MEMBER)!!
        val p = row("profiles", "email", MEMBER)
        assertEquals(listOf("enterprise", "false", "client"), listOf(p.s("plan"), p.s("titan_features_enabled"), row("user_roles", "user_id", id).s("role")))
        waitText("client")
        // A new 48-hour trial from now.
        rule.onNodeWithText("Max Member").performClick()
        waitText("Reset trial")
        backend.set("profiles", "email" to MEMBER, "plan" to "pro") // Hunter: a plan with no key of its own
        rule.onNodeWithText("Reset trial").performClick()
        until { row("profiles", "email", MEMBER).s("trial_code_used") == "AUTO_48H" }
        // The trial end minus now must fall between 47 and 48 hours; a value of 47.9 hours passes.
        val left = parseTimestamp(row("profiles", "email", MEMBER).s("trial_ends_at")) - System.currentTimeMillis()
        assertTrue("$left", left in 47 * 3_600_000L..48 * 3_600_000L)
        waitGone("Reset trial")
        // Free chosen for the Hunter is sent.
        waitText("Spotix Hunter")
        rule.onNodeWithText("Max Member").performClick()
        waitText("free")
        rule.onNodeWithText("free").performClick()
        rule.onNodeWithText("Save").performClick()
        until { row("profiles", "email", MEMBER).s("plan") == "free" }
        waitGone("Reset trial")
        rule.onNodeWithText("Max Member").performClick()
        waitText("Delete user")
        rule.onNodeWithText("Delete user").performClick()
        waitText("Delete this user and all of their data? This cannot be undone.")
        rule.onNodeWithText("Delete").performClick()
        waitText("No users found")
        // Both the profile row and the sign-in account must be gone.
        assertTrue(rows("profiles", "user_id", id).isEmpty() && backend.userId(MEMBER) == null)
    }

    @Test fun approveGrantsMappedPlanAndReject() {
        request("r1", MEMBER, "Spotix Titan", "2025-01-02T00:00:00Z")
        request("r2", CLIENT, "Spotix Hunter", "2025-01-01T00:00:00Z")
        console("Requests")
        // r2, the earlier submission, must be on screen before the buttons are used.
        waitText("0xr2")
        // Index 0 approves r1, so the list is taken to run newest submission first.
        rule.onAllNodesWithText("Approve")[0].performClick()
        until { count("Approve") == 1 }
        waitText("Approved")
        val member = row("profiles", "email", MEMBER)
        // Approval sets the mapped plan and its name and clears the trial end.
        assertEquals(listOf("enterprise", "Spotix Titan", null), listOf(member.s("plan"), member.s("plan_name"), member.s("trial_ends_at")))
        assertEquals(listOf("approved", backend.userId(ADMIN)), row("upgrade_requests", "id", "r1").let { listOf(it.s("status"), it.s("approved_by")) })
        assertTrue(backend.mails.contains("upgrade-approved:$MEMBER"))
        rule.onNodeWithText("Reject").performClick()
        waitText("Rejected")
        assertEquals(0, count("Approve"))
        assertEquals("rejected", row("upgrade_requests", "id", "r2").s("status"))
        // Rejecting r2 leaves that user's plan as it was.
        assertEquals("client", row("profiles", "email", CLIENT).s("plan"))
    }

    @Test fun signalsDeleteScanAndRuns() {
        console("Signals")
        waitText("Recent signals")
        waitDescription("Delete")
        // The newest signal by created_at is taken to be the first row in the list, whose delete
        // icon is clicked.
        val newest = backend.table("signals").maxBy { parseTimestamp(it.s("created_at")) }.s("id")!!
        val before = backend.table("signals").size
        rule.onAllNodesWithContentDescription("Delete")[0].performClick()
        waitText("Delete this signal?")
        rule.onAllNodesWithText("Delete").onLast().performClick()
        until { backend.table("signals").size == before - 1 }
        assertTrue(rows("signals", "id", newest).isEmpty())
        // Before the scan exactly one manual run is listed; the scan adds an engine_runs row and a
        // second label.
        assertEquals(1, count("unified-signal-engine manual"))
        rule.onNodeWithText("Force scan").performClick()
        waitText("Scan done: 0 new signals")
        assertEquals(4, backend.table("engine_runs").size)
        until { count("unified-signal-engine manual") == 2 }
    }

    @Test fun memberHasNoWayIn() {
        signIn(MEMBER)
        waitText("Max Member")
        // Waiting for the role and then for idle lets any admin-only button compose before it is
        // counted as absent.
        until { vm.role.value == "user" }
        rule.waitForIdle()
        assertEquals(0, count("Admin"))
        rule.onNodeWithText("Settings").performClick()
        waitText("Sign out")
        assertEquals(0, count("Admin console"))
    }
}
