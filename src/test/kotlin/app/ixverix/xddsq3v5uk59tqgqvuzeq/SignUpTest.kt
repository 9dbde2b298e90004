/*
 * Sign-up from Welcome (plan, name, country picker, email, password, terms) reaches the done
 * screen and leaves the profile and role rows; a blocked country and a switched-off sign-up are
 * refused.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/**
 * Every test starts on Welcome and signs up the address in email; the refused case asserts that no
 * user id exists for it afterwards, so a passing test never leaves this account behind.
 */
class SignUpTest : AppTest() {
    private val email = "new@spotix.test"

    /**
     * Requiring a set-text action picks the editable field and skips any plain text carrying the
     * same words; onNode fails if more than one node matches.
     */
    private fun field(label: String) = rule.onNode(hasText(label) and hasSetTextAction())

    private fun openSignUp() {
        rule.onNodeWithText("Continue with email").performClick()
        waitText("Don't have an account? Create one")
        rule.onNodeWithText("Don't have an account? Create one").performClick()
        waitText("Choose a plan and create your account")
    }

    /**
     * Once typed, the name is on screen twice, in the search field and in the result row, so the
     * click goes to the match without a set-text action. waitGone makes sure the picker has closed
     * before fillForm types into fields underneath it.
     */
    private fun pickCountry(name: String) {
        rule.onNodeWithText("Country").performScrollTo().performClick()
        waitText("Search country")
        field("Search country").performTextInput(name)
        waitText(name)
        rule.onNode(hasText(name) and !hasSetTextAction()).performClick()
        waitGone("Search country")
    }

    /**
     * Fills the form top to bottom; the lower nodes need performScrollTo because the form scrolls.
     * rule.onNode(isToggleable()) only works while the form holds exactly one toggleable node.
     */
    private fun fillForm(country: String) {
        rule.onNodeWithText("Titan").performClick()
        field("Full name").performTextInput("Nora New")
        pickCountry(country)
        field("Email").performTextInput(email)
        field("Password").performTextInput("Newpass1!")
        rule.onNode(isToggleable()).performScrollTo().performClick()
        rule.onNodeWithText("Sign up").performScrollTo().performClick()
    }

    /**
     * Returns one column of the first row whose user_id equals the new account's id, as plain
     * string content, or null when the account or row is absent.
     */
    private fun cell(table: String, column: String) =
        backend.table(table).firstOrNull { it["user_id"] == JsonPrimitive(backend.userId(email)) }?.get(column)?.let { (it as JsonPrimitive).content }

    @Test fun signUpReachesDone() {
        openSignUp()
        fillForm("France")
        waitText("Check your email")
        rule.onNodeWithText("We sent a confirmation link to $email.").assertExists()
        // Picking "France" stores both the code and the name, so the expected list is Nora New,
        // FR, France in that column order.
        assertEquals(listOf("Nora New", "FR", "France"), listOf("full_name", "country_code", "country_name").map { cell("profiles", it) })
        assertEquals("user", cell("user_roles", "role"))
        rule.onNodeWithText("Sign in").performClick()
        waitText("Welcome back")
    }

    @Test fun blockedCountryAndClosedSignUpRefused() {
        openSignUp()
        fillForm("Cuba")
        waitText("Sign-up is not available in Cuba. Sanctions")
        // The country refusal happens before any account is created, so userId stays null.
        assertNull(backend.userId(email))
        // Switched off, the form is gone on the next visit.
        backend.set("system_settings", "key" to "signup_enabled", "value" to false)
        // signup_enabled is read when the form is opened, so the test leaves through the sign-in
        // link and comes back to see the closed state.
        rule.onNodeWithText("Already have an account? Sign in").performScrollTo().performClick()
        waitText("Don't have an account? Create one")
        rule.onNodeWithText("Don't have an account? Create one").performClick()
        waitText("Sign-up is closed at the moment.")
        rule.onNodeWithText("Sign up").assertDoesNotExist()
    }
}
