/*
 * The app lock through the UI: the Settings switch turns the biometric lock on after a successful
 * prompt; on the next start LockScreen shows the account, unlocks through the prompt, and signs out
 * to Welcome.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import app.ixverix.xddsq3v5uk59tqgqvuzeq.security.AppLock
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowBiometricPrompt

/**
 * Drives the lock through Settings and LockScreen on AppTest's activity, signed in as the seed
 * member.
 */
class LockTest : AppTest() {
    /**
     * Releases the static lock state so that it does not carry into the next test.
     */
    @After fun unlock() = AppLock.release()

    private fun click(text: String) = rule.onAllNodes(hasText(text) and hasClickAction()).onFirst().performClick()

    /**
     * Moving to CREATED and back to RESUMED acts as a return from the background; with the lock
     * on, LockScreen shows the account's email. The wait for idle lets the prompt appear before a
     * test authenticates it.
     */
    private fun restart() {
        rule.activityRule.scenario.moveToState(Lifecycle.State.CREATED).moveToState(Lifecycle.State.RESUMED)
        waitText("App locked")
        rule.onNodeWithText(MEMBER).assertExists()
        rule.waitForIdle()
    }

    @Test fun settingsSwitchLocksAndLockScreenUnlocksOrSignsOut() {
        signIn(MEMBER)
        waitText("Settings")
        click("Settings")
        waitText("Biometric lock")
        click("Biometric lock")
        rule.waitForIdle()
        // Turning the switch on takes a successful prompt; the setting is only stored after that.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        rule.waitUntil(15_000) { AppLock.isEnabled(rule.activity) }
        assertFalse(AppLock.locked)

        restart()
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        waitGone("App locked")
        waitText("Analytics")
        assertFalse(AppLock.locked)

        restart()
        // Signing out from the lock screen releases the lock and clears the session, but the lock
        // setting stays on.
        click("Sign out")
        waitText("Continue with email")
        assertFalse(AppLock.locked)
        assertNull(vm.session.value)
        assertTrue(AppLock.isEnabled(rule.activity))
    }
}
