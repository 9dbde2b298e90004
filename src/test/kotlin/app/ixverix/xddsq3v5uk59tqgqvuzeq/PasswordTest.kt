/*
 * The reset mail from sign-in and from Settings' dialog, and the reset-password
 * screen for a must-change-password profile: the password rules and a mismatch are refused, and a
 * new password is set through updatePassword.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.SignInResult
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PasswordTest : AppTest() {
    private fun click(text: String) = rule.onAllNodes(hasText(text) and hasClickAction()).onFirst().performClick()

    private fun type(label: String, text: String) =
        rule.onNode(hasText(label) and hasSetTextAction()).run { performTextClearance(); performTextInput(text) }

    private fun sendResetMail() {
        waitText("Send reset link")
        click("Send reset link")
        waitText("Check your inbox for the reset link.")
        click("Cancel")
        waitGone("Send reset link")
    }

    @Test fun resetMailFromSignInAndSettings() {
        click("Continue with email")
        waitText("Welcome back")
        type("Email", CLIENT)
        click("Forgot password?")
        // The dialog starts from the typed email.
        waitText("We will send a password reset link to this email.")
        sendResetMail()
        assertEquals(listOf("recover:$CLIENT"), backend.mails)
        // Signed in, Settings' dialog starts from the account's email.
        signIn(MEMBER)
        waitText("Settings")
        click("Settings")
        waitText("Send password reset")
        click("Send password reset")
        waitText("We will send a password reset link to this email.")
        sendResetMail()
        assertEquals(listOf("recover:$CLIENT", "recover:$MEMBER"), backend.mails)
    }

    @Test fun mustChangePasswordSetsNewOne() {
        backend.set("profiles", "email" to MEMBER, "must_change_password" to true)
        signIn(MEMBER)
        waitText("Set new password")
        // The first unmet rule, then a mismatch, are refused without a request.
        type("New password", "newpass1!")
        type("Confirm password", "newpass1!")
        click("Save")
        waitText("One uppercase letter")
        type("New password", "Newpass1!")
        click("Save")
        waitText("Passwords don't match")
        type("Confirm password", "Newpass1!")
        click("Save")
        waitText("Password saved")
        assertEquals(false, vm.passwordRecovery.value)
        assertEquals("false", (backend.table("profiles").single { it["email"] == JsonPrimitive(MEMBER) }["must_change_password"] as JsonPrimitive).content)
        runBlocking {
            vm.repo.signOut()
            assertTrue(vm.repo.signIn(MEMBER, "Member123!") is SignInResult.Failed)
            assertEquals(SignInResult.Success, vm.repo.signIn(MEMBER, "Newpass1!"))
        }
    }
}
