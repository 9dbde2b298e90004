/*
 * Sign-in from Welcome with the seed member's password reaches the main screen and records
 * the attempt; empty or malformed fields send nothing; a wrong password shows the server's message,
 * and repeated failures lock the email.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SignInTest : AppTest() {
    private fun field(label: String) = rule.onNode(hasText(label) and hasSetTextAction())

    private fun type(label: String, text: String) = field(label).run { performTextClearance(); performTextInput(text) }

    private fun submit(banner: String) {
        rule.onNodeWithText("Sign in").performClick()
        waitText(banner, substring = true)
    }

    private fun openSignIn() {
        rule.onNodeWithText("Continue with email").performClick()
        waitText("Welcome back")
    }

    @Test fun passwordSignInShowsMain() {
        openSignIn()
        type("Email", MEMBER)
        type("Password", PASSWORDS.getValue(MEMBER))
        rule.onNodeWithText("Sign in").performClick()
        waitText("Analytics")
        assertEquals(backend.userId(MEMBER), vm.session.value?.user?.id)
        val attempt = backend.table("login_attempts").single()
        assertEquals(listOf(MEMBER, "true"), listOf("email", "success").map { (attempt[it] as JsonPrimitive).content })
    }

    @Test fun refusalsAndServerMessages() {
        openSignIn()
        // Empty or malformed fields are refused before any request.
        submit("Sign in failed\nEnter a valid email address")
        type("Email", "member@spotix")
        submit("Enter a valid email address")
        type("Email", MEMBER)
        submit("Sign in failed\nEnter your password")
        assertTrue(backend.table("login_attempts").isEmpty())
        // A wrong password shows the server's message.
        type("Password", "Wrong123!")
        submit("Sign in failed\nInvalid email or password. 4 attempt(s) left.")
        // The fifth failure locks the email; the gate then refuses even the right password.
        for (left in 3 downTo 1) submit("Invalid email or password. $left attempt(s) left.")
        submit("Account locked\nToo many failed sign-in attempts. Your account is locked")
        type("Password", PASSWORDS.getValue(MEMBER))
        submit("Account locked\nToo many failed sign-in attempts. Try again in")
        assertEquals(5, backend.table("login_attempts").size)
        assertNull(vm.session.value)
    }
}
