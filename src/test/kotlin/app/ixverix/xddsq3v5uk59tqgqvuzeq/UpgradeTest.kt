/*
 * The upgrade sheet from Settings. Plans and payment wallets show, a wallet is copied, a
 * transaction hash files an upgrade request and the pending view follows; a blank hash is refused,
 * and a rejected request is noted above the form.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onSiblings
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.filter
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Test

class UpgradeTest : AppTest() {
    /**
     * The address the sheet lists for BTC. The test waits for it to show and expects the copy
     * button to put exactly this text on the clipboard.
     */
    private val btcWallet = "bc1qar0srrr7xfkvy5l643lydnw9re59gtzzwf5mdq"
    private fun click(text: String) = rule.onAllNodes(hasText(text) and hasClickAction()).onFirst().performClick()
    /**
     * While the sheet is open, the Settings list below it is still in the tree and also scrolls,
     * so the last scrollable node is taken; onFirst would scroll the screen behind.
     */
    private fun scrollTo(text: String) = rule.onAllNodes(hasScrollToIndexAction()).onLast().performScrollToNode(hasText(text)) // the sheet lies over Settings

    /**
     * Signs in as the free member, so the sheet opens with "Current plan: Free".
     */
    private fun openUpgrade() {
        signIn(MEMBER)
        waitText("Settings")
        click("Settings")
        waitText("Upgrade plan")
        click("Upgrade plan")
        waitText("Choose plan")
    }

    @Test fun submitHashShowsPending() {
        openUpgrade()
        rule.onNodeWithText("Current plan: Free").assertExists()
        click("Spotix Titan")
        scrollTo("BTC")
        click("BTC")
        waitText(btcWallet)
        // The copy button has no text of its own, so it is found among the wallet text's siblings
        // as the first node with the Button role.
        rule.onNodeWithText(btcWallet).onSiblings().filter(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)).onFirst().performClick()
        // The !! fails the test outright if nothing was copied.
        val clip = (rule.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text
        assertEquals(btcWallet, clip.toString())
        scrollTo("Payment instructions")
        rule.onNodeWithText("Send the exact amount to the wallet shown.").assertExists()
        scrollTo("Payment sent")
        rule.onNodeWithText("Transaction hash").performTextInput("0xfeed1234")
        click("Payment sent")
        waitText("Upgrade request pending")
        rule.onNodeWithText("0xfeed1234").assertExists()
        // single also proves the submit filed exactly one request.
        val row = backend.table("upgrade_requests").single()
        // plan_id must be the seeded id of the plan clicked above, and status starts as pending.
        assertEquals(listOf(backend.userId(MEMBER), "aaaaaaaa-0000-4000-8000-000000000002", "0xfeed1234", "pending"),
            listOf("user_id", "plan_id", "transaction_hash", "status").map { (row[it] as JsonPrimitive).content })
        // Exactly one mail is recorded, addressed to the admin account; a second mail or a
        // different recipient fails the equality.
        assertEquals(listOf("upgrade-request:$ADMIN"), backend.mails) // the admins are told
    }

    @Test fun blankHashRefusedAndRejectedNoted() {
        // The rejected request is added before sign-in so that the sheet finds it when it opens
        // and shows the note above the form.
        backend.table("upgrade_requests") += mutableMapOf(
            "id" to JsonPrimitive("bbbbbbbb-0000-4000-8000-000000000001"), "user_id" to JsonPrimitive(backend.userId(MEMBER)),
            "plan_id" to JsonPrimitive("aaaaaaaa-0000-4000-8000-000000000001"), "transaction_hash" to JsonPrimitive("0xold"),
            "status" to JsonPrimitive("rejected"), "submitted_at" to JsonPrimitive("2025-01-01T00:00:00Z"),
        )
        openUpgrade()
        rule.onNodeWithText("Your last upgrade request was rejected").assertExists()
        scrollTo("Payment sent")
        click("Payment sent")
        // The transaction hash field is left empty, so submitting only shows this prompt.
        waitText("Enter the transaction hash")
        // Lets any work started by the click finish, so the row count below is not checked too
        // early; 1 is just the seeded rejected row.
        rule.waitForIdle()
        assertEquals(1, backend.table("upgrade_requests").size)
    }
}
