/*
 * The view model's rules against the stand-in: the dashboard and its silent refresh, list paging,
 * status counts, the unlock rule, role and plan checks, and settings kept across view models.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.AppViewModel
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.UnlockResult.AlreadyUnlocked
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.UnlockResult.LimitReached
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.UnlockResult.PremiumRequired
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.UnlockResult.Success
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.theme.ColorTheme
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.theme.Spotix
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * No compose rule is used here: view models are built straight on the Robolectric application, and
 * holds drives the main looper by hand.
 */
@RunWith(RobolectricTestRunner::class)
class ViewModelTest {
    @get:Rule val backendRule = BackendRule()
    private val backend get() = backendRule.backend
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    /**
     * setColorTheme writes Spotix.colorTheme, which outlives a test, so every test is reset to
     * Default afterwards.
     */
    @After fun resetTheme() { Spotix.colorTheme = ColorTheme.Default }

    /** Runs the main looper until [cond] holds or [ms] pass; tells whether it held. */
    private fun holds(ms: Long, cond: () -> Boolean): Boolean {
        // The deadline is fixed once, so time spent inside cond counts against ms.
        val end = System.currentTimeMillis() + ms
        // cond is checked before any idling, so a condition that already holds returns true at
        // once.
        while (!cond()) {
            // Past the deadline the wait ends with false instead of throwing, which lets a test
            // assert that something did not happen.
            if (System.currentTimeMillis() > end) return false
            // Robolectric's main looper runs posted tasks only when idled; without this, results
            // posted back to the main thread would never arrive.
            shadowOf(Looper.getMainLooper()).idle()
            // The short sleep gives work on other threads time to post before the next check.
            Thread.sleep(10)
        }
        return true
    }

    private fun until(what: String, cond: () -> Boolean) = assertTrue("timed out: $what", holds(15_000, cond))

    /** A view model signed in as [email] (or restored from the kept session), with its profile loaded. */
    private fun vmFor(email: String? = null): AppViewModel = AppViewModel(app).also { vm ->
        email?.let { runBlocking { vm.repo.signIn(it, PASSWORDS.getValue(it)) } }
        // With no email the view model must restore the kept session, and the expected email comes
        // from it; if nothing was restored, expected is null and the wait ends once the profile is
        // null too.
        val expected = email ?: vm.session.value?.user?.email
        until("profile of $expected") { vm.profile.value.profile?.email == expected }
    }

    @Test fun dashboardLoadAndSilentRefresh() {
        val vm = vmFor(MEMBER)
        // Waits for both the dashboard and the status counts, because they arrive separately.
        until("dashboard") { !vm.dashboard.value.loading && vm.statusCounts.value.isNotEmpty() }
        val d = vm.dashboard.value
        assertEquals(listOf(29, 6, 18), listOf(d.recent.size, d.active.size, d.totalSignals))
        // The win rate is a double, so it is compared with a tolerance: 11 × 100 / 18 ≈ 61.11.
        assertEquals(11 * 100.0 / 18, d.avgWinRate!!, 1e-9)
        assertEquals(mapOf("pending" to 6, "successful" to 12, "unsuccessful" to 7, "expired" to 4), vm.statusCounts.value)
        // Removing the table makes the next load fail; the error names signals, while the 29
        // recent rows from the last good load stay.
        val signals = backend.tables.remove("signals")!!
        vm.loadDashboard()
        until("error") { vm.dashboard.value.error != null }
        val error = vm.dashboard.value.error!!
        assertTrue(error, "signals" in error && vm.dashboard.value.recent.size == 29)
        // A silent refresh failing otherwise (an undecodable row) keeps the earlier error.
        backend.tables["signals"] = mutableListOf(signals.first().toMutableMap().apply { remove("symbol") })
        vm.loadDashboard(silent = true)
        // holds must stay false for 1.5 s, meaning the error text never changes during the silent
        // refresh.
        assertFalse(holds(1_500) { vm.dashboard.value.error != error })
        // A successful one clears it and brings new totals.
        backend.tables["signals"] = signals
        // One signal is switched to successful, giving a total of 19 and a win rate of 12 × 100 /
        // 19 ≈ 63.16, and pending drops from 6 to 5.
        backend.set("signals", "id" to signals.first()["id"], "status" to "successful")
        vm.loadDashboard(silent = true)
        until("refreshed") { vm.dashboard.value.error == null }
        assertEquals(19, vm.dashboard.value.totalSignals)
        assertEquals(12 * 100.0 / 19, vm.dashboard.value.avgWinRate!!, 1e-9)
        until("counts") { vm.statusCounts.value["pending"] == 5 }
    }

    @Test fun listPagingEndAndDelete() {
        val rows = backend.table("signals")
        val template = rows.first()
        // Adds 60 copies of the first seeded row with fresh ids. Each is aged two days plus i
        // minutes, so every copy has its own created_at and the paging order is fixed.
        repeat(60) { i ->
            rows += template.toMutableMap().apply {
                put("id", JsonPrimitive(UUID.randomUUID().toString()))
                put("created_at", JsonPrimitive(Instant.now().minusSeconds(2 * 86_400L + i * 60L).toString()))
            }
        }
        val vm = AppViewModel(app)
        fun pending() = vm.lists.value["pending"]!!
        vm.ensureList("pending")
        until("first page") { vm.lists.value["pending"]?.loadedOnce == true }
        // The pending list totals 66 (6 seeded plus 60), so the first page holds 50 and the end is
        // not yet reached.
        assertEquals(50 to false, pending().items.size to pending().endReached)
        vm.loadMore("pending")
        until("second page") { pending().items.size > 50 }
        assertEquals(66 to true, pending().items.size to pending().endReached)
        // No id appears on both pages.
        assertEquals(66, pending().items.distinctBy { it.id }.size)
        // After the end is reached, loadMore does nothing, so loading is still false when checked
        // straight away.
        vm.loadMore("pending")
        assertFalse(pending().loading)
        val gone = pending().items.first().id
        vm.deleteSignals(listOf(gone), "pending")
        // The item leaves the list and the pending count drops with it, from 66 to 65.
        until("deleted") { pending().items.size == 65 && vm.statusCounts.value["pending"] == 65 }
        assertTrue(pending().items.none { it.id == gone })
    }

    @Test fun unlockResults() {
        var vm = vmFor(MEMBER) // free, trial ended 28 days ago
        // Reads the first page straight from the repository, so the ids do not depend on the list
        // state.
        val pending = runBlocking { vm.repo.signalsByStatus("pending", 0) }
        val closed = runBlocking { vm.repo.signalsByStatus("successful", 0) }.first()
        assertTrue(vm.isLocked(pending[0]))
        assertFalse(vm.isLocked(closed))
        // For a free member whose trial has ended, a pending signal needs a premium plan.
        assertEquals(PremiumRequired, vm.unlockSignal(pending[0].id))
        backend.set("profiles", "email" to MEMBER, "trial_ends_at" to null)
        vm = vmFor()
        // With trial_ends_at cleared, four unlocks give three Successes and then LimitReached;
        // repeating the first unlock reports AlreadyUnlocked instead of counting again.
        assertEquals(listOf(Success, Success, Success, LimitReached, AlreadyUnlocked),
            (pending.take(4) + pending[0]).map { vm.unlockSignal(it.id) })
        assertFalse(vm.isLocked(pending[0]))
        assertTrue(vm.isLocked(pending[3]))
        // Today's unlocks are kept for a new view model.
        vm = vmFor()
        // A fresh view model still sees pending[2] open and the limit already used.
        assertFalse(vm.isLocked(pending[2]))
        assertEquals(LimitReached, vm.unlockSignal(pending[4].id))
        // A running trial, then a paid plan, open every signal.
        for (grant in listOf("trial_ends_at" to Instant.now().plusSeconds(3_600).toString(), "plan" to "pro")) {
            // trial_ends_at is cleared on every pass, so only the current grant applies.
            // pending[5] was never unlocked, yet it is open and unlockSignal reports
            // AlreadyUnlocked.
            backend.set("profiles", "email" to MEMBER, "trial_ends_at" to null, grant)
            vm = vmFor()
            assertFalse(vm.isLocked(pending[5]))
            assertEquals(AlreadyUnlocked, vm.unlockSignal(pending[5].id))
        }
        // The member's unlocks open nothing for the next account signed in on the device.
        runBlocking { vm.repo.signOut(); vm.repo.signIn(CLIENT, PASSWORDS.getValue(CLIENT)) }
        until("profile of $CLIENT") { vm.profile.value.profile?.email == CLIENT }
        assertTrue(vm.isLocked(pending[0]))
    }

    @Test fun roleAndPlanChecks() {
        val vm = AppViewModel(app)
        // One view model signs in as each account in turn, and the profile is awaited before each
        // check so that the flags come from that account.
        val checks = listOf(ADMIN, CLIENT, MEMBER).map { email ->
            runBlocking { vm.repo.signIn(email, PASSWORDS.getValue(email)) }
            until("profile of $email") { vm.profile.value.profile?.email == email }
            listOf(vm.isAdmin(), vm.isClient(), vm.hasTitanExtras())
        }
        // Each triple is isAdmin, isClient, hasTitanExtras for ADMIN, CLIENT and MEMBER.
        assertEquals(listOf(listOf(true, false, true), listOf(false, true, false), listOf(false, false, false)), checks)
        backend.set("profiles", "email" to MEMBER, "plan" to "enterprise", "titan_features_enabled" to true)
        // vmFor() restores the session of the last account signed in, which is MEMBER, and reloads
        // the profile with the new plan.
        assertTrue(vmFor().hasTitanExtras())
    }

    @Test fun settingsKeptAcrossViewModels() {
        // Robolectric starts no androidx.startup provider, so WorkManager is set up here as on a device.
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, Configuration.Builder().build()))
        // Looks up the unique work named signal_check and blocks on its future for the current
        // list.
        val work = { WorkManager.getInstance(app).getWorkInfosForUniqueWork("signal_check").get() }
        // The first view model is dropped right away; resetting the theme means the next one must
        // restore it from storage.
        AppViewModel(app).apply { setColorTheme(ColorTheme.Hulk); setSignalAlerts(true) }
        Spotix.colorTheme = ColorTheme.Default
        val next = AppViewModel(app)
        assertEquals(ColorTheme.Hulk, Spotix.colorTheme)
        assertTrue(next.signalAlerts.value)
        // isFinished false means the work is still enqueued or running.
        assertFalse(work().single().state.isFinished)
        next.setSignalAlerts(false)
        // A third view model confirms that the off state was kept as well.
        assertFalse(AppViewModel(app).signalAlerts.value)
        assertTrue(work().all { it.state.isFinished })
        // Clears the delegate so other tests do not get this WorkManager.
        WorkManagerImpl.setDelegate(null)
    }
}
