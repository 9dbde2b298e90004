/*
 * The app lock's rule from MainActivity (held at start and on return with the lock on, released by
 * a successful biometric prompt, not held with it off) and SignalCheckWorker.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.AppPrefs
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.SupabaseApi
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.isoNowMinus
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.parseTimestamp
import app.ixverix.xddsq3v5uk59tqgqvuzeq.notifications.SignalCheckWorker
import app.ixverix.xddsq3v5uk59tqgqvuzeq.security.AppLock
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBiometricPrompt

/**
 * Uses an empty compose rule, so no activity is launched for it; each test starts MainActivity
 * itself after it has set up the stored session or the lock state that the launch must see.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class LockAndAlertsTest {
    private val backendRule = BackendRule()
    private val compose = createEmptyComposeRule()
    /**
     * The backend rule is outermost, so the backend URLs are in the system properties before
     * anything in the app reads them, and the backend stops only after the compose rule ends.
     */
    @get:Rule val chain: RuleChain = RuleChain.outerRule(backendRule).around(compose)
    private val backend get() = backendRule.backend
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    /**
     * This is the same preferences file the app reads through AppPrefs, so the tests can seed and
     * read the alerts switch and the last-seen mark directly.
     */
    private val prefs get() = app.getSharedPreferences(AppPrefs.NAME, Context.MODE_PRIVATE)

    /**
     * AppLock is reached statically, so its locked state would outlive this test; releasing it
     * keeps the next test from starting held.
     */
    @After fun unlock() = AppLock.release()

    /**
     * Matches the exact text in the merged tree and is true when at least one node carries it.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun waitShown(text: String) = compose.waitUntil(15_000) { shown(text) }

    @Test fun lockRule() {
        // A session kept from an earlier run, so the app starts signed in.
        runBlocking { SupabaseApi(app).signIn(MEMBER, PASSWORDS.getValue(MEMBER)) }
        // use closes the scenario at the end of the block, so the second launch is a new start and
        // not a return.
        ActivityScenario.launch(MainActivity::class.java).use {
            waitShown("Analytics")
            assertFalse(AppLock.locked || shown("App locked"))
        }
        // The lock is turned on between launches; because setEnabled takes a context, the setting
        // is read from storage on the next start.
        AppLock.setEnabled(app, true)
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            waitShown("App locked")
            assertTrue(AppLock.locked)
            // The prompt must already be on screen before the shadow can authenticate the current
            // session, so the test waits for the UI to go idle first.
            compose.waitForIdle()
            ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
            compose.waitUntil(15_000) { !shown("App locked") }
            assertFalse(AppLock.locked)
            waitShown("Analytics")
            // Back from the background it is held again.
            scenario.moveToState(Lifecycle.State.CREATED).moveToState(Lifecycle.State.RESUMED)
            waitShown("App locked")
        }
    }

    /**
     * Builds WorkerParameters by hand and calls doWork directly, with no WorkManager scheduling
     * involved: zero run attempts, zero generation, and progress and foreground updaters that hand
     * back futures which never complete.
     */
    private fun runWorker(): ListenableWorker.Result {
        val params = WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0,
            Executors.newSingleThreadExecutor(), WorkManagerTaskExecutor(Executors.newSingleThreadExecutor()),
            WorkerFactory.getDefaultWorkerFactory(), { _, _, _ -> SettableFuture.create() }, { _, _, _ -> SettableFuture.create() })
        // doWork is a suspend function, so it is run to completion on the test thread.
        return runBlocking { SignalCheckWorker(app, params).doWork() }
    }

    @Test fun workerPostsNewSignals() {
        // With the runtime notification permission granted, an empty notification list can only
        // come from the worker's own rules.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val manager = app.getSystemService(NotificationManager::class.java)!!
        // Both lambdas read fresh on each call, so every assertion sees the current notifications
        // and the current mark.
        val posted = { shadowOf(manager).allNotifications }
        val mark = { prefs.getString(AppPrefs.LAST_SEEN_SIGNAL, null) }
        // Seven hours back puts the seeded live signals at 1 h, 3 h and 6 h after the mark.
        val sevenHoursAgo = isoNowMinus(7 * 3_600_000L)
        // Alerts off: nothing is posted and the mark stays.
        prefs.edit().putString(AppPrefs.LAST_SEEN_SIGNAL, sevenHoursAgo).commit()
        // SIGNAL_ALERTS has not been set yet, so alerts are off, and the run still reports
        // success.
        assertEquals(ListenableWorker.Result.success(), runWorker())
        assertEquals(sevenHoursAgo, mark())
        assertTrue(posted().isEmpty())
        // The first run with alerts on only sets the mark.
        prefs.edit().putBoolean(AppPrefs.SIGNAL_ALERTS, true).remove(AppPrefs.LAST_SEEN_SIGNAL).commit()
        runWorker()
        // The mark is set to about now (within 5 s), so nothing older is announced on this run.
        assertTrue(Math.abs(parseTimestamp(mark()) - System.currentTimeMillis()) < 5_000)
        assertTrue(posted().isEmpty())
        // Newer live signals (1 h, 3 h, 6 h; the shadow one at 5 h is outside the pool): one notification.
        prefs.edit().putString(AppPrefs.LAST_SEEN_SIGNAL, sevenHoursAgo).commit()
        assertEquals(ListenableWorker.Result.success(), runWorker())
        // The three newer signals produce a single summary notification; "android.title" is the
        // key of the notification's title extra.
        assertEquals("3 new signals", posted().single().extras.getCharSequence("android.title").toString())
        // The mark moves to the created_at of the signals table's first row, which this check
        // takes to be the newest signal.
        assertEquals((backend.table("signals").first()["created_at"] as JsonPrimitive).content, mark())
        // Nothing newer than the moved mark: nothing more.
        manager.cancelAll()
        runWorker()
        assertTrue(posted().isEmpty())
    }
}
