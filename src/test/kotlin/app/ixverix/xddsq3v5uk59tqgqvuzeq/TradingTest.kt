/*
 * Trading, reached by the centre button for a plan with Titan extras (set here in the
 * stand-in's tables). An exchange key is connected and disconnected through the sheet and the live
 * auto-open switch is saved; a free member's centre button stays on the dashboard.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Both tests sign in as MEMBER; only the first raises the plan so that the centre button leads
 * anywhere.
 */
class TradingTest : AppTest() {
    private fun click(text: String) = rule.onAllNodes(hasText(text) and hasClickAction()).onFirst().performClick()
    /**
     * Reads the member's trading settings row; single throws unless exactly one row has this
     * user_id.
     */
    private fun settings() = backend.table("user_trading_settings").single { it["user_id"] == JsonPrimitive(backend.userId(MEMBER)) }

    /** Taps the logo in the middle of the bottom bar. */
    private fun tapCentre() {
        // The centre logo has no text to match, so the tap point is derived: its y is the centre
        // of the "Analytics" label in the bar and its x is the root's horizontal centre.
        val bar = rule.onNodeWithText("Analytics").fetchSemanticsNode().boundsInRoot
        // The click goes to the root at that point, so it reaches whatever is drawn there.
        rule.onRoot().performTouchInput { click(Offset(centerX, bar.center.y)) }
    }

    @Test fun connectDisconnectAndLiveAutoOpen() {
        // The profile row is changed before sign-in, so the profile the app loads already carries
        // the enterprise plan and the titan flag.
        backend.set("profiles", "email" to MEMBER, "plan" to "enterprise", "titan_features_enabled" to true)
        signIn(MEMBER)
        waitText("Analytics")
        // Tapping before hasTitanExtras turns true would act as it does for a free member, which
        // stays on the dashboard.
        rule.waitUntil(15_000) { vm.hasTitanExtras() }
        tapCentre()
        waitText("Real balance")
        waitText("Not connected")
        click("Bybit")
        waitText("Connect Bybit")
        rule.onNodeWithText("API key").performTextInput("bybit-key-123")
        rule.onNodeWithText("API secret").performTextInput("bybit-secret-456")
        rule.onNodeWithText("Verify and connect").performScrollTo().performClick()
        waitText("Bybit connected · equity $0.00")
        // Only the column's presence as a JSON primitive is checked, not its value.
        assertTrue(settings()["bybit_api_key_encrypted"] is JsonPrimitive)
        waitText("Tap to manage")

        click("Bybit")
        waitText("Disconnect")
        rule.onNodeWithText("Disconnect").performScrollTo().performClick()
        waitText("Bybit disconnected")
        // After disconnecting, either a missing column or JSON null counts as cleared.
        assertTrue(settings()["bybit_api_key_encrypted"].let { it == null || it == JsonNull })
        rule.waitUntil(15_000) { rule.onAllNodesWithText("Tap to manage").fetchSemanticsNodes().isEmpty() }

        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Live auto-open"))
        // This match assumes the live auto-open switch is the only toggleable node on screen; the
        // save is asynchronous, so the row is polled.
        rule.onNode(isToggleable()).performClick()
        rule.waitUntil(15_000) { settings()["live_auto_open_signals"] == JsonPrimitive(true) }
    }

    @Test fun freeMemberHasNoTrading() {
        signIn(MEMBER)
        waitText("Analytics")
        // Waiting for the profile first means that a false from hasTitanExtras reflects the free
        // plan rather than a profile still loading.
        rule.waitUntil(15_000) { vm.profile.value.profile != null }
        assertTrue(!vm.hasTitanExtras())
        tapCentre()
        // Lets the tap's effects settle before asserting that no trading screen appeared.
        rule.waitForIdle()
        assertTrue(rule.onAllNodesWithText("Real balance").fetchSemanticsNodes().isEmpty())
    }
}
