/*
 * Referrals, opened from Settings as the seed client: the trial code with its state and
 * uses, the counts and the referred users. (A member has no way in: SettingsTest.)
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Test

class ReferralsTest : AppTest() {
    @Test fun codeCountsAndUsers() {
        backend.set("profiles", "email" to MEMBER, "plan" to "pro") // the referred member has paid since
        signIn(CLIENT)
        waitText("Settings")
        rule.onAllNodes(hasText("Settings") and hasClickAction()).onFirst().performClick()
        rule.onNodeWithText("Referrals").performClick()
        waitText("CLARA48")
        // The sub-page's texts in screen order, after its title; the join date left out.
        val texts = rule.onAllNodes(hasText("", substring = true), useUnmergedTree = true).fetchSemanticsNodes()
            .flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
        val page = texts.drop(texts.lastIndexOf("Referrals") + 1).filterNot { it.matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d")) }
        assertEquals(listOf("Clara Client", "Referral code", "CLARA48", "Active", "Referral link", "https://app.example/auth?code=CLARA48",
            "Used 1 times", "Total", "1", "Paid", "1", "Free", "0", "Referred users", "Max Member", "Paid"), page)
    }
}
