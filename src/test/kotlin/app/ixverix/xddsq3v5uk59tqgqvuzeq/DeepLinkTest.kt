/*
 * Auth deep links reach the view model once. A recovery link at launch shows the reset
 * screen (alone it opens no session, so saving says so); leaving it is not undone by the link, nor
 * does recreating the activity hand the launch link again; a spotix://auth link arriving while the
 * app runs (onNewIntent) reaches it too.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.AppViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test

class DeepLinkTest : AppTest() {
    private fun link(uri: String) =
        Intent(Intent.ACTION_VIEW, Uri.parse(uri), ApplicationProvider.getApplicationContext<Application>(), MainActivity::class.java)

    private fun click(text: String) = rule.onAllNodes(hasText(text) and hasClickAction()).onFirst().performClick()

    @Test fun authLinksReachViewModelOnce() {
        rule.activityRule.scenario.close()
        // Left open: closing it after recreate() does not return under Robolectric.
        ActivityScenario.launch<MainActivity>(link("spotix://reset-password#access_token=a&refresh_token=b&type=recovery")).let { scenario ->
            waitText("Set new password")
            lateinit var model: AppViewModel
            scenario.onActivity { model = ViewModelProvider(it)[AppViewModel::class.java] }
            rule.waitUntil(15_000) { model.passwordRecovery.value }
            rule.onNode(hasText("New password") and hasSetTextAction()).performTextInput("Newpass1!")
            rule.onNode(hasText("Confirm password") and hasSetTextAction()).performTextInput("Newpass1!")
            click("Save")
            waitText("Session expired. Please request a new reset link.")
            // Cancel leaves recovery: the handled link no longer holds the reset screen.
            click("Cancel")
            waitText("Continue with email")
            scenario.recreate()
            waitText("Continue with email")
            rule.onNodeWithText("Set new password").assertDoesNotExist()

            runBlocking { model.repo.signIn(MEMBER, PASSWORDS.getValue(MEMBER)) }
            waitText("Analytics")
            scenario.onActivity { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, link("spotix://auth#error_description=Link%20expired")) }
            waitText("Link expired")
            assertTrue(model.session.value != null)
        }
    }
}
