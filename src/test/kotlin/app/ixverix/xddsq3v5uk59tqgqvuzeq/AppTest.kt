/*
 * Test harness: each test gets a fresh stand-in backend (stubs/) on a free port, the app pointed at
 * it by the spotix.* system properties, and MainActivity started on Robolectric.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq

import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.AppViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.Backend

const val ADMIN = "admin@spotix.test"
const val CLIENT = "client@spotix.test"
const val MEMBER = "member@spotix.test"
val PASSWORDS = mapOf(ADMIN to "Admin123!", CLIENT to "Client123!", MEMBER to "Member123!")

/** Starts the stand-in before the activity and stops it after. */
class BackendRule : ExternalResource() {
    lateinit var backend: Backend
    override fun before() {
        backend = Backend.start()
        System.setProperty("spotix.supabaseUrl", backend.url)
        System.setProperty("spotix.supabaseKey", Backend.ANON_KEY)
        System.setProperty("spotix.klinesUrl", backend.url)
    }
    override fun after() = backend.stop()
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
abstract class AppTest {
    private val backendRule = BackendRule()
    val rule: AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity> = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(backendRule).around(rule)

    val backend get() = backendRule.backend
    val vm: AppViewModel get() = ViewModelProvider(rule.activity)[AppViewModel::class.java]

    // Lifecycle's view-model factory keeps the first test's Application, so its stored session
    // would reach the next test: drop it (a test that closed the rule's activity has none).
    @After
    fun dropSession() {
        runCatching { vm }.getOrNull()?.api?.clearLocalSession()
    }

    /** Signs in through the app's own repository, as the sign-in screen does. */
    fun signIn(email: String): AppViewModel = vm.also { runBlocking { it.repo.signIn(email, PASSWORDS.getValue(email)) } }

    fun waitText(text: String, substring: Boolean = false, timeout: Long = 15_000) =
        rule.waitUntil(timeout) { rule.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }

    fun waitGone(text: String, timeout: Long = 15_000) =
        rule.waitUntil(timeout) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    fun waitDescription(text: String, timeout: Long = 15_000) =
        rule.waitUntil(timeout) { rule.onAllNodesWithContentDescription(text).fetchSemanticsNodes().isNotEmpty() }
}
