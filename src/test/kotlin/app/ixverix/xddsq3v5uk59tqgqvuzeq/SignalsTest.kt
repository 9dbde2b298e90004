/*
 * The Signals tab from MainActivity. Rings switch the list, Load more pages to the end, a pull
 * refreshes, an admin selects and deletes, a card opens the detail sheet whose button copies the
 * signal; and the unlock rule keeps a free member with an ended trial out of live signals.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import java.time.Instant
import java.util.UUID
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class SignalsTest : AppTest() {
    private fun click(text: String) = rule.onAllNodes(hasText(text) and hasClickAction()).onFirst().performClick()
    private fun list() = rule.onNode(hasScrollToIndexAction())
    private fun successful() = vm.lists.value["successful"]

    /** Adds a successful live-pool signal [hoursAgo] old to the stand-in's table. */
    private fun addSignal(symbol: String, hoursAgo: Long) {
        val rows = backend.table("signals")
        rows += rows.first { it["status"]?.jsonPrimitive?.content == "successful" }.toMutableMap().apply {
            put("id", JsonPrimitive(UUID.randomUUID().toString()))
            put("symbol", JsonPrimitive(symbol))
            put("created_at", JsonPrimitive(Instant.now().minusSeconds(hoursAgo * 3600).toString()))
        }
    }

    @Test fun ringsPagingRefreshDeleteAndCopy() {
        repeat(50) { addSignal("SOLUSDT", 30L * 24 + it) } // 12 seeded + 50: a second page
        signIn(ADMIN)
        waitText("Signals")
        click("Signals")
        waitText("Expired") // admins get the fourth ring
        click("Successful")
        waitText("62")
        rule.waitUntil(15_000) { successful()?.loadedOnce == true }
        assertEquals(50, successful()!!.items.size)
        list().performScrollToNode(hasText("Load more"))
        rule.onNodeWithText("Load more").performClick()
        rule.waitUntil(15_000) { successful()!!.items.size == 62 }
        list().performScrollToIndex(61)
        rule.waitForIdle()
        assertTrue(rule.onAllNodesWithText("Load more").fetchSemanticsNodes().isEmpty())

        // A pull on the list reloads its first page.
        addSignal("PULLUSDT", 0)
        addSignal("PUSHUSDT", 0)
        list().performScrollToIndex(0)
        list().performTouchInput { swipeDown() }
        rule.waitUntil(15_000) { successful()!!.items.size == 50 }
        list().performScrollToIndex(0) // the list keeps its place; the new rows come above it
        waitText("PULLUSDT")
        waitText("PUSHUSDT")

        // An admin selects two cards and deletes them.
        click("Select")
        click("PULLUSDT")
        click("PUSHUSDT")
        click("Delete (2)")
        waitGone("PULLUSDT")
        waitGone("PUSHUSDT")
        assertTrue(backend.table("signals").none { it["symbol"]?.jsonPrimitive?.content in setOf("PULLUSDT", "PUSHUSDT") })

        // A card opens its detail sheet; its button copies the signal.
        val first = successful()!!.items.first()
        click(first.symbol.uppercase())
        waitText("Copy signal")
        rule.onNodeWithText("Take profit").assertExists()
        rule.onNodeWithText("Copy signal").performScrollTo().performClick()
        val clip = (rule.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text
        assertTrue(clip.toString(), clip.startsWith("${first.symbol.uppercase()} ${first.direction.uppercase()}\nEntry: "))
        assertEquals("Copied", ShadowToast.getTextOfLatestToast())
    }

    @Test fun unlockRuleHoldsFreeMember() {
        signIn(MEMBER) // plan free, trial ended 28 days ago
        waitText("Signals")
        click("Signals")
        waitText("Unlock")
        val pending = vm.lists.value["pending"]!!.items
        assertEquals(pending.size, rule.onAllNodesWithText("Unlock").fetchSemanticsNodes().size)
        rule.onAllNodesWithText("Unlock").onFirst().performClick()
        waitText("get a one off unlock to see this")
        assertEquals(pending.size, rule.onAllNodesWithText("Unlock").fetchSemanticsNodes().size)
        assertTrue(vm.isLocked(pending.first()))
        // Closed signals stay open to a free member, who gets no admin controls.
        click("Successful")
        rule.waitUntil(15_000) { successful()?.loadedOnce == true }
        rule.waitForIdle()
        assertTrue(rule.onAllNodesWithText("Unlock").fetchSemanticsNodes().isEmpty())
        waitText(successful()!!.items.first().symbol.uppercase())
        assertTrue(rule.onAllNodesWithText("Select").fetchSemanticsNodes().isEmpty())
        assertTrue(rule.onAllNodesWithText("Expired").fetchSemanticsNodes().isEmpty())
    }
}
