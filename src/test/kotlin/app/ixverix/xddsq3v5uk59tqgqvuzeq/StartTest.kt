/*
 * The app starts on Welcome and continuing leads to sign-in. Also the README's "start the app"
 * command: it prints what the first screen holds.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.hasText
import org.junit.Test

class StartTest : AppTest() {
    @Test
    fun welcomeThenSignIn() {
        waitText("Continue with email")
        val texts = rule.onAllNodes(hasText("", substring = true), useUnmergedTree = true).fetchSemanticsNodes()
            .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } }
        println("First screen: " + texts.joinToString(" | "))
        rule.onNodeWithText("Continue with email").assertIsDisplayed().performClick()
        waitText("Welcome back")
        rule.onNodeWithText("Sign in to continue").assertIsDisplayed()
    }
}
