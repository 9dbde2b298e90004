/*
 * Settings as the seed member: a colour theme kept across a new start, the email, push and
 * telegram switches saved to the profile, sign out and delete account; no referrals link for a
 * member. Signal alerts from the app's side: the device alerts switch asks for the notification
 * permission and schedules SignalCheckWorker once granted (the worker itself: LockAndAlertsTest).
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.Toast
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.theme.ColorTheme
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.theme.Spotix
import kotlinx.serialization.json.JsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast

@Config(shadows = [AnyThreadToast::class])
class SettingsTest : AppTest() {
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private fun until(condition: () -> Boolean) = rule.waitUntil(15_000, condition)
    private fun profile(key: String) = (backend.table("profiles").single { (it["email"] as JsonPrimitive).content == MEMBER }[key] as JsonPrimitive).content
    private fun switches() = rule.onAllNodes(isToggleable()).fetchSemanticsNodes().map { it.config.getOrNull(SemanticsProperties.ToggleableState) }
    private fun click(text: String) {
        rule.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText("Color theme"))).performScrollToNode(hasText(text))
        rule.onNodeWithText(text).performClick()
    }

    private fun openSettings() {
        signIn(MEMBER)
        waitText("Max Member")
        rule.onAllNodes(hasText("Settings") and hasClickAction()).onFirst().performClick()
        waitText("Color theme")
        until { rule.onAllNodes(isToggleable() and isEnabled()).fetchSemanticsNodes().size == 5 } // the profile is in
    }

    @After fun reset() {
        Spotix.colorTheme = ColorTheme.Default
        WorkManagerImpl.setDelegate(null)
    }

    @Test fun themeChannelsSignOutAndDelete() {
        openSettings()
        assertTrue(rule.onAllNodesWithText("Referrals").fetchSemanticsNodes().isEmpty()) // client role only
        rule.onNodeWithText(ColorTheme.Hulk.emoji).performClick()
        assertEquals(ColorTheme.Hulk, Spotix.colorTheme)

        listOf("Email notifications", "Push notifications", "Telegram notifications").forEach(::click)
        until { listOf("notification_email", "notification_push", "notification_telegram").map(::profile) == listOf("false", "false", "true") }
        until { switches().take(4) == listOf(ToggleableState.Off, ToggleableState.Off, ToggleableState.Off, ToggleableState.On) }

        click("Sign out")
        waitText("Continue with email")
        assertEquals(null, vm.session.value)

        openSettings()
        click("Delete account")
        rule.onNodeWithText("Delete").performClick()
        waitText("Continue with email")
        assertEquals(null, backend.userId(MEMBER))
        assertEquals("Account deleted", ShadowToast.getTextOfLatestToast())

        // A new start brings the chosen theme back.
        Spotix.colorTheme = ColorTheme.Default
        ActivityScenario.launch(MainActivity::class.java).use { until { Spotix.colorTheme == ColorTheme.Hulk } }
    }

    @Test fun alertsSwitchAsksThenSchedulesWorker() {
        // Robolectric starts no androidx.startup provider: a WorkManager for this test's application.
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, Configuration.Builder().build()))
        val work = { WorkManager.getInstance(app).getWorkInfosForUniqueWork("signal_check").get() }
        openSettings()
        // Notifications not yet allowed: the switch asks first, and the grant turns the alerts on.
        click("Device signal alerts")
        val asked = shadowOf(rule.activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), asked.requestedPermissions.toList())
        assertTrue(!vm.signalAlerts.value && work().isEmpty())
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        rule.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        until { switches()[0] == ToggleableState.On }
        assertEquals(WorkInfo.State.ENQUEUED, work().single().state)
        click("Device signal alerts") // off again: the work is cancelled
        until { work().single().state == WorkInfo.State.CANCELLED }
    }
}

/**
 * The compose test resumes screen coroutines on the thread that completed the request (a device
 * resumes them on the main thread): a toast made there needs no looper.
 */
@Implements(Toast::class)
class AnyThreadToast : ShadowToast() {
    @Suppress("FunctionName", "UNUSED_PARAMETER")
    @Implementation
    protected fun __constructor__(context: Context, looper: Looper?) {}
}
