/*
 * The repository's rules the screens rest on, against the stand-in: live-pool and status filters
 * with paging, counts from Content-Range, role precedence, plan mapping on approval, the sign-up
 * switch, payment settings order, the sign-in gate, and timestamp parsing.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq

import androidx.test.core.app.ApplicationProvider
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.SignInResult
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.Signal
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.SpotixRepository
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.SupabaseApi
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.UpgradeRequest
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.isoNowMinus
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.parseTimestamp
import java.time.Instant
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Calls the repository directly with no UI; BackendRule alone sets up the backend.
 */
@RunWith(RobolectricTestRunner::class)
class RepositoryTest {
    @get:Rule val backendRule = BackendRule()
    private val backend get() = backendRule.backend
    /**
     * The repository is lazy because field initializers run before the rule's before(), and
     * SupabaseApi needs the backend URLs that before() sets.
     */
    private val repo by lazy { SpotixRepository(SupabaseApi(ApplicationProvider.getApplicationContext())) }
    /**
     * userId can return null; the !! makes a missing seed user fail at once.
     */
    private val member get() = backend.userId(MEMBER)!!

    @Test fun livePoolStatusFiltersAndPaging() = runBlocking {
        // Offset 0 with the default page size takes each whole status.
        val sizes = listOf("pending", "successful", "unsuccessful", "expired").associateWith { repo.signalsByStatus(it, 0).size }
        // The synthetic, shadow, deleted and v2 rows stay out.
        assertEquals(mapOf("pending" to 6, "successful" to 12, "unsuccessful" to 7, "expired" to 4), sizes)
        val all = repo.signalsByStatus("successful", 0)
        // Rows come back in order, newest first.
        assertTrue(all.all { it.status == "successful" } && all.zipWithNext().all { (a, b) -> a.createdMillis >= b.createdMillis })
        // Offset 5 with limit 5 gives the 6th to 10th rows; offset 10 gives the last 2 of the 12.
        assertEquals(all.drop(5).take(5), repo.signalsByStatus("successful", 5, 5))
        assertEquals(all.drop(10), repo.signalsByStatus("successful", 10, 5))
        // An expired flag moves a row to "expired" whatever its status.
        backend.set("signals", "id" to all[0].id, "expired" to true)
        backend.set("signals", "id" to repo.signalsByStatus("pending", 0)[0].id, "expired" to true)
        // Flagging one successful row and one pending row as expired gives pending 6→5, successful
        // 12→11 and expired 4→6.
        assertEquals(listOf(5, 11, 6), listOf("pending", "successful", "expired").map { repo.signalsByStatus(it, 0).size })
    }

    @Test fun countsFromContentRange() = runBlocking {
        // Statuses come in the order pending, successful, unsuccessful, expired.
        assertEquals(listOf("pending" to 6, "successful" to 12, "unsuccessful" to 7, "expired" to 4), repo.statusCounts().toList())
        // The overall totals take strict v1 rows: the seeded successful row without a version drops out.
        assertEquals(11 to 18, repo.overallCounts())
        val (page, total) = repo.users(0, 2)
        // A page of 2 still reports the full count of 3 profiles.
        assertEquals(2 to 3, page.size to total)
        assertEquals(listOf(CLIENT to "client"), repo.users(0, 25, "clara").first.map { it.profile.email to it.role })
    }

    @Test fun rolePrecedence() = runBlocking {
        val roles = backend.table("user_roles")
        fun grant(role: String) { roles += mutableMapOf("user_id" to JsonPrimitive(member), "role" to JsonPrimitive(role)) }
        // The member is seeded with a "user" row; each higher grant then wins over the roles the
        // member already holds.
        assertEquals("user", repo.role(member))
        grant("client"); assertEquals("client", repo.role(member))
        grant("admin"); assertEquals("admin", repo.role(member))
        roles.removeAll { (it["user_id"] as JsonPrimitive).content == member }
        // With no rows at all, role returns null, yet the users list still shows "user".
        assertNull(repo.role(member))
        assertEquals("user", repo.users(0, 25, "member").first.single().role)
    }

    @Test fun approvalGrantsMappedPlan() = runBlocking {
        // The api keeps one session: the member submits the request, then the admin's sign-in
        // replaces that session for the approval.
        repo.api.signIn(MEMBER, PASSWORDS.getValue(MEMBER))
        repo.submitUpgrade(member, repo.plans().first { it.name == "Spotix Titan" }, "0xfeed", MEMBER, "Max Member")
        repo.api.signIn(ADMIN, PASSWORDS.getValue(ADMIN))
        val (request, profile) = repo.upgradeRequests().single()
        val adminId = backend.userId(ADMIN)!!
        repo.approveUpgrade(request, profile, adminId)
        val granted = repo.profile(member)!!
        // "Spotix Titan" maps to enterprise, keeps its name and clears the trial end.
        assertEquals(listOf("enterprise", "Spotix Titan", null), listOf(granted.plan, granted.planName, granted.trialEndsAt))
        // After approval the member has no open request.
        assertNull(repo.myUpgradeRequest(member))
        // Names map by keyword; an unknown name leaves the plan as it was.
        for ((name, plan) in listOf("Spotix Hunter" to "pro", "Crypto Elite" to "pro", "Commodities" to "commodities",
            "Crypto Commodities" to "enterprise", "Spotix Predator" to "enterprise", "Free" to "free", "Gold" to "free")) {
            // Only the plan name changes between runs. "Gold" stays "free" because the "Free" run
            // just before it set the plan to free.
            repo.approveUpgrade(request.copy(plan = UpgradeRequest.PlanRef(name)), profile, adminId)
            assertEquals(name, plan, repo.profile(member)!!.plan)
        }
    }

    @Test fun signupSwitchForms() = runBlocking {
        // The value may arrive as a boolean, a string, null or an object; only false and "false"
        // turn sign-up off.
        for ((value, enabled) in listOf(true to true, false to false, "false" to false, "true" to true, null to true, JsonObject(emptyMap()) to true)) {
            backend.set("system_settings", "key" to "signup_enabled", "value" to value)
            assertEquals("$value", enabled, repo.signupEnabled())
        }
        backend.table("system_settings").removeAll { (it["key"] as JsonPrimitive).content == "signup_enabled" }
        // When the row is missing, sign-up stays enabled.
        assertTrue(repo.signupEnabled())
    }

    @Test fun paymentSettingsKeepReadOrder() = runBlocking {
        val first = repo.paymentSettings()
        // Wallet keys keep the order in which the rows were read.
        assertEquals(listOf("eth", "btc", "xrp", "solana"), first.wallets.keys.toList())
        assertEquals("bc1qar0srrr7xfkvy5l643lydnw9re59gtzzwf5mdq", first.wallets["btc"])
        assertEquals(3, first.instructions.size)
        assertEquals("billing@spotix.test", first.supportEmail)
        val rows = backend.table("system_settings")
        // Reversing the backend's rows in place reverses the wallet order that is read back.
        rows.reverse()
        backend.set("system_settings", "key" to "payment_instructions", "value" to "one line")
        val turned = repo.paymentSettings()
        assertEquals(listOf("solana", "xrp", "btc", "eth"), turned.wallets.keys.toList())
        // A plain string value for the instructions yields no instructions.
        assertEquals(emptyList<String>(), turned.instructions)
    }

    @Test fun signInGateOutcomes() = runBlocking {
        val failures = (1..4).map { repo.signIn(MEMBER, "wrong-pass") }
        // The first failure leaves 4 attempts and the fourth leaves 1, so the fifth is the one
        // that locks.
        assertEquals(SignInResult.Failed("Invalid email or password. 4 attempt(s) left."), failures[0])
        assertEquals(SignInResult.Failed("Invalid email or password. 1 attempt(s) left."), failures[3])
        val fifth = repo.signIn(MEMBER, "wrong-pass")
        assertTrue("$fifth", fifth is SignInResult.Blocked && fifth.status == "locked" && "locked" in fifth.message)
        // The gate now refuses even the right password, before any sign-in.
        val gated = repo.signIn(MEMBER, PASSWORDS.getValue(MEMBER))
        assertTrue("$gated", gated is SignInResult.Blocked && gated.status == "locked" && "Try again" in gated.message)
        assertNull(repo.api.session.value)
        // The lock applies to one email only, so the client still signs in.
        assertEquals(SignInResult.Success, repo.signIn(CLIENT, PASSWORDS.getValue(CLIENT)))
        assertEquals(CLIENT, repo.api.session.value?.user?.email)
        // Seven sign-in calls leave six rows in login_attempts.
        assertEquals(6, backend.table("login_attempts").size)
    }

    @Test fun timestamps() = runBlocking {
        val noon = Instant.parse("2024-03-01T12:00:00Z").toEpochMilli()
        // The same instant is written with a Z suffix, with no offset, with a colon offset, with
        // an offset without a colon, and with fractional seconds; each one must give exactly noon,
        // so the fraction does not change the result.
        for (s in listOf("2024-03-01T12:00:00Z", "2024-03-01T12:00:00", "2024-03-01T12:00:00.123456+00:00",
            "2024-03-01T14:00:00+02:00", "2024-03-01T17:30:00.5+0530", "2024-03-01T07:00:00.250-05:00")) {
            assertEquals(s, noon, Signal("x", "BTCUSDT", "LONG", createdAt = s).createdMillis)
        }
        // A null, empty, date-only or unparseable value gives 0.
        for (s in listOf(null, "", "2024-03-01", "not a timestamp at all")) assertEquals(0L, parseTimestamp(s))
        val hourAgo = System.currentTimeMillis() - 3_600_000
        // isoNowMinus parses back to within 2 s of one hour ago.
        assertTrue(Math.abs(parseTimestamp(isoNowMinus(3_600_000)) - hourAgo) < 2_000)
        // The stand-in's newest signal was created an hour ago.
        assertTrue(Math.abs(repo.signalsByStatus("pending", 0)[0].createdMillis - hourAgo) < 60_000)
    }
}
