/*
 * The Analytics tab from MainActivity. A period chip reloads the signals of that period and
 * the strip follows; the Pairs, Hours and Heatmap tabs show their cards.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.Period
import org.junit.Assert.assertEquals
import org.junit.Test

class AnalyticsTest : AppTest() {
    private fun click(text: String) = rule.onAllNodes(hasText(text) and hasClickAction()).onFirst().performClick()
    private fun waitTotal(n: Int) = rule.waitUntil(15_000) {
        rule.onAllNodes(hasText("$n") and hasAnySibling(hasText("Total signals"))).fetchSemanticsNodes().isNotEmpty()
    }

    @Test fun periodChangeReloads() {
        signIn(MEMBER)
        waitText("Analytics")
        click("Analytics")
        waitTotal(25) // the default 30 days: the whole seeded live pool without expired signals
        rule.onNodeWithText("Pair performance").assertExists()
        click("7d")
        waitTotal(15)
        assertEquals(Period.D7, vm.analytics.value.period)
        click("Hours")
        waitText("Hourly performance")
        click("Heatmap")
        waitText("Win rate by time of day")
    }
}
