/*
 * The dashboard from MainActivity as the seed member: totals with the win rate, the status
 * tiles, the market snapshot and the latest signals (none the unlock rule holds); a tile opens the
 * Signals tab on its status and a signal opens its detail sheet. The admin button: AdminTest.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class DashboardTest : AppTest() {
    /** The texts shown right after the first [label], in screen order. */
    private fun after(label: String, n: Int = 1): List<String> {
        val texts = rule.onAllNodes(hasText("", substring = true), useUnmergedTree = true).fetchSemanticsNodes()
            .flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
        return texts.drop(texts.indexOf(label) + 1).take(n)
    }

    private fun click(text: String) = rule.onAllNodes(hasText(text) and hasClickAction()).onFirst().performClick()

    @Test fun totalsStatusesMarketAndLatest() {
        signIn(MEMBER) // free, trial ended: live signals are locked
        waitText("Max Member")
        waitText("61.1%") // 11 of the 18 resolved signals succeeded
        waitText("Current volatility")
        rule.waitUntil(15_000) { vm.statusCounts.value.isNotEmpty() }
        rule.waitForIdle()
        assertEquals(listOf("6", "18"), listOf("Active signals", "Total signals").flatMap { after(it) })
        assertEquals(listOf("6", "12", "7", "4"), listOf("Live", "Successful", "Unsuccessful", "Expired").flatMap { after(it) })
        val (regime, _, _, gate) = after("Current volatility", 4)
        assertTrue("$regime $gate", "$regime $gate".matches(Regex("(TREND ETH|CHOP_VOLATILE SUI|CHOP_QUIET LINK) (LONG|SHORT|NEUTRAL)")))
        // The latest signals leave out what the member may not open.
        val shown = vm.dashboard.value.recent.filterNot(vm.isLocked).first()
        waitText(shown.symbol.uppercase())
        assertTrue(rule.onAllNodesWithText("Live price").fetchSemanticsNodes().isEmpty())

        // A status tile opens Signals on that status alone.
        click("Unsuccessful")
        rule.waitUntil(15_000) { vm.lists.value["unsuccessful"]?.loadedOnce == true }
        assertEquals(setOf("unsuccessful"), vm.lists.value.keys)
        waitText(vm.lists.value["unsuccessful"]!!.items.first().symbol.uppercase())

        // Back on the dashboard, a signal opens its detail sheet.
        click("Dashboard")
        waitText("Latest signals")
        click(shown.symbol.uppercase())
        waitText("Copy signal")
        rule.onAllNodesWithText("Take profit").onFirst().assertExists()

        // On a paid plan the live signals show, with no live-price row: the dashboard follows no price.
        backend.set("profiles", "email" to MEMBER, "plan" to "pro")
        runBlocking { vm.repo.signOut() }
        waitText("Continue with email")
        signIn(MEMBER)
        waitText("Pending")
        assertTrue(rule.onAllNodesWithText("Live price").fetchSemanticsNodes().isEmpty())
    }
}
