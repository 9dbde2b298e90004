/*
 * The app's view model: the session and recovery flag, the signed-in profile and role, messages,
 * the dashboard, the per-status signal lists with their counts and the unlock rule, analytics,
 * notifications and support, and the device settings (colour theme, signal alerts). Loads run in
 * viewModelScope and publish through StateFlows; the profile, role and dashboard load whenever a
 * user signs in and are cleared on sign-out.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.AppNotification
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.AppPrefs
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.Session
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.Signal
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.SpotixRepository
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.SupabaseApi
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.SupportTicket
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.isRecoveryLink
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.isoNowMinus
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.parseTimestamp
import app.ixverix.xddsq3v5uk59tqgqvuzeq.notifications.SignalCheckWorker
import app.ixverix.xddsq3v5uk59tqgqvuzeq.security.AppLock
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.theme.ColorTheme
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.theme.Spotix
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class AppViewModel(app: Application) : AndroidViewModel(app) {
    val api = SupabaseApi(app)
    val repo = SpotixRepository(api)
    private val prefs = app.getSharedPreferences(AppPrefs.NAME, Context.MODE_PRIVATE)

    // ---- Session ----
    val session: StateFlow<Session?> = api.session
    val userId: String? get() = session.value?.user?.id

    /** Raised by a recovery link or a profile that must change its password; shows ResetPasswordScreen. */
    private val _passwordRecovery = MutableStateFlow(false)
    val passwordRecovery: StateFlow<Boolean> = _passwordRecovery.asStateFlow()

    private val _profile = MutableStateFlow(ProfileState())
    val profile: StateFlow<ProfileState> = _profile.asStateFlow()
    private val _role = MutableStateFlow<String?>(null)
    val role: StateFlow<String?> = _role.asStateFlow()

    /** A toast key ("updated", "must_change_password") or a plain message, shown once by MainScreen. */
    private val _toast = MutableStateFlow<String?>(null)
    val toast: StateFlow<String?> = _toast.asStateFlow()

    private val _dashboard = MutableStateFlow(DashboardState())
    val dashboard: StateFlow<DashboardState> = _dashboard.asStateFlow()
    private val _statusCounts = MutableStateFlow<Map<String, Int>>(emptyMap())
    val statusCounts: StateFlow<Map<String, Int>> = _statusCounts.asStateFlow()
    private val _lists = MutableStateFlow<Map<String, SignalListState>>(emptyMap())
    val lists: StateFlow<Map<String, SignalListState>> = _lists.asStateFlow()
    private val listJobs = HashMap<String, Job>()
    private val _scanning = MutableStateFlow(false)
    val scanning: StateFlow<Boolean> = _scanning.asStateFlow()

    private val _analytics = MutableStateFlow(AnalyticsState())
    val analytics: StateFlow<AnalyticsState> = _analytics.asStateFlow()
    private var analyticsJob: Job? = null

    private val _signalAlerts = MutableStateFlow(prefs.getBoolean(AppPrefs.SIGNAL_ALERTS, false))
    val signalAlerts: StateFlow<Boolean> = _signalAlerts.asStateFlow()

    // Signals the signed-in user unlocked today, kept with their day and user so the daily
    // allowance survives restarts and opens nothing for another account.
    // Compose state, so cards reading isLocked redraw after an unlock.
    private var unlockedIds by mutableStateOf(todayUnlocks())

    init {
        prefs.getString(AppPrefs.COLOR_THEME, null)
            ?.let { name -> ColorTheme.entries.firstOrNull { it.name == name } }
            ?.let { Spotix.colorTheme = it }
        viewModelScope.launch {
            var first = true
            session.map { it?.user?.id }.distinctUntilChanged().collect { uid ->
                unlockedIds = todayUnlocks()
                if (uid == null) {
                    _profile.value = ProfileState()
                    _role.value = null
                    _dashboard.value = DashboardState()
                    _statusCounts.value = emptyMap()
                    _lists.value = emptyMap()
                    _analytics.value = AnalyticsState()
                } else {
                    // A sign-in made in this run proves the user, so it does not leave the app locked.
                    if (!first) AppLock.release()
                    loadProfile()
                    loadDashboard()
                }
                first = false
            }
        }
    }

    // ---- Auth ----

    /** Hands an auth redirect to the api; a recovery link raises [passwordRecovery]. */
    fun handleDeepLink(uri: Uri) {
        if (uri.isRecoveryLink()) _passwordRecovery.value = true
        viewModelScope.launch {
            runCatching { api.handleAuthRedirect(uri) }
                .onSuccess { if (it == "recovery") _passwordRecovery.value = true }
                .onFailure { e -> e.message?.let { showMessage(it) } }
        }
    }

    suspend fun sendReset(email: String): Result<Unit> = runCatching { repo.sendPasswordReset(email) }

    /**
     * Sets a new password for the session; a profile held by must_change_password is released from
     * it, and the recovery flag drops.
     */
    suspend fun updatePassword(newPassword: String): Result<Unit> = runCatching {
        api.updatePassword(newPassword)
        val uid = userId
        if (uid != null && _profile.value.profile?.mustChangePassword == true) {
            repo.setMustChangePassword(uid, false)
            _profile.update { it.copy(profile = it.profile?.copy(mustChangePassword = false)) }
            _toast.compareAndSet("must_change_password", null)
        }
        _passwordRecovery.value = false
    }

    fun signOut() {
        _passwordRecovery.value = false
        viewModelScope.launch { repo.signOut() }
    }

    /** Deletes the account; on success the session is gone, which signs the app out. */
    suspend fun deleteAccount(): Result<Unit> = runCatching { repo.deleteAccount() }

    // ---- Profile and role ----

    private fun loadProfile() {
        val uid = userId ?: return
        viewModelScope.launch {
            runCatching { repo.role(uid) }.onSuccess { _role.value = it }
            runCatching { repo.profile(uid) }.onSuccess { p ->
                _profile.value = ProfileState(p)
                if (p?.mustChangePassword == true) {
                    showMessage("must_change_password")
                    _passwordRecovery.value = true
                }
            }
        }
    }

    fun isAdmin(): Boolean = _role.value == "admin"
    fun isClient(): Boolean = _role.value == "client"

    /** Trading with the Titan extras: profiles flagged titan_features_enabled, and admins. */
    fun hasTitanExtras(): Boolean = isAdmin() || _profile.value.profile?.titanFeaturesEnabled == true

    /** Saves one notification_* switch of the profile, then re-reads the profile. */
    fun setNotification(key: String, value: Boolean) {
        val uid = userId ?: return
        viewModelScope.launch {
            runCatching {
                repo.updateProfile(uid, buildJsonObject { put(key, value) })
                _profile.value = ProfileState(repo.profile(uid))
            }.onSuccess { showMessage("updated") }
                .onFailure { e -> e.message?.let { showMessage(it) } }
        }
    }

    // ---- Messages ----

    fun showMessage(text: String) { _toast.value = text }
    fun consumeToast() { _toast.value = null }

    // ---- Dashboard ----

    /**
     * Reloads the dashboard by fetching recent signals and overall counts concurrently, publishing
     * them together as one fresh state, then refreshing status counts.
     */
    fun loadDashboard(silent: Boolean = false) {
        // The spinner shows only when nothing is cached yet, and silent refreshes skip this step.
        if (!silent) _dashboard.update { it.copy(loading = it.recent.isEmpty(), error = null) }
        viewModelScope.launch {
            try {
                coroutineScope {
                    val recentDeferred = async { repo.recentSignals() }
                    val countsDeferred = async { repo.overallCounts() }
                    val recent = recentDeferred.await()
                    val (successful, resolved) = countsDeferred.await()
                    val avgWinRate = if (resolved > 0) successful * 100.0 / resolved else null
                    // Replaces the whole state at once, which also clears any earlier error.
                    _dashboard.value = DashboardState(loading = false, recent = recent, totalSignals = resolved, avgWinRate = avgWinRate)
                }
                loadStatusCounts()
            } catch (e: Exception) {
                // A silent refresh keeps the previous error instead of showing a new one
                _dashboard.update { it.copy(loading = false, error = if (silent) it.error else e.message) }
            }
        }
    }

    fun loadStatusCounts() {
        viewModelScope.launch { runCatching { repo.statusCounts() }.onSuccess { _statusCounts.value = it } }
    }

    // ---- Signal lists ----

    /** Loads the first page of [status] unless it has loaded or is loading. */
    fun ensureList(status: String) {
        val s = _lists.value[status]
        if (s == null || (!s.loadedOnce && !s.loading)) loadList(status, 0)
    }

    /** Reloads the first page of [status], keeping its items on screen meanwhile. */
    fun refreshList(status: String) = loadList(status, 0)

    /** Drops the list of [status] and loads it again from the first page. */
    fun reloadList(status: String) = loadList(status, 0, clear = true)

    /** Appends the next page of [status] unless a load runs or the end was reached. */
    fun loadMore(status: String) {
        val s = _lists.value[status] ?: return
        if (!s.loading && !s.endReached) loadList(status, s.items.size)
    }

    private fun loadList(status: String, offset: Int, clear: Boolean = false) {
        listJobs[status]?.cancel()
        _lists.update { m ->
            val old = if (clear) SignalListState() else m[status] ?: SignalListState()
            m + (status to old.copy(loading = true, error = null))
        }
        listJobs[status] = viewModelScope.launch {
            val page = try {
                repo.signalsByStatus(status, offset, PAGE_SIZE)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _lists.update { m -> m + (status to (m[status] ?: SignalListState()).copy(loading = false, loadedOnce = true, error = e.message)) }
                return@launch
            }
            _lists.update { m ->
                val old = m[status] ?: SignalListState()
                // Rows that moved between pages while paging are kept once.
                val items = if (offset == 0) page else (old.items + page).distinctBy { it.id }
                m + (status to old.copy(items = items, loading = false, loadedOnce = true, endReached = page.size < PAGE_SIZE))
            }
        }
    }

    /**
     * Deletes the signals [ids] (admin). [status] and [filterKey] name the view that asked; every
     * list drops the deleted rows, the counts reload, and [onDone] runs after a successful delete.
     */
    fun deleteSignals(ids: Collection<String>, status: String? = null, filterKey: String? = null, onDone: () -> Unit = {}) {
        viewModelScope.launch {
            runCatching { repo.deleteSignals(ids) }
                .onSuccess {
                    _lists.update { m -> m.mapValues { (_, s) -> s.copy(items = s.items.filterNot { it.id in ids }) } }
                    loadStatusCounts()
                    onDone()
                }
                .onFailure { e -> e.message?.let { showMessage(it) } }
        }
    }

    /** Runs the signal engine once; shows [doneMsg] (given the count) or [noneMsg], then reloads live signals. */
    fun forceScan(doneMsg: String, noneMsg: String) {
        if (_scanning.value) return
        _scanning.value = true
        viewModelScope.launch {
            runCatching { repo.forceScan() }
                .onSuccess { n ->
                    showMessage(if (n > 0) doneMsg.format(n) else noneMsg)
                    if (n > 0) { refreshList("pending"); loadStatusCounts() }
                }
                .onFailure { e -> e.message?.let { showMessage(it) } }
            _scanning.value = false
        }
    }

    suspend fun fetchLivePrice(symbol: String): Double? = repo.livePrice(symbol)

    // ---- Unlock rule ----

    /**
     * Live (pending) signals are locked unless the user has full access (admin, a paid plan or a
     * running trial) or unlocked the signal today.
     */
    val isLocked: (Signal) -> Boolean = { s -> s.status == "pending" && s.id !in unlockedIds && !hasFullAccess() }

    /**
     * Free accounts unlock up to FREE_DAILY_UNLOCKS signals a day; once their trial has ended an
     * unlock needs premium.
     */
    fun unlockSignal(id: String): UnlockResult {
        val today = todayUnlocks()
        val trialEnds = _profile.value.profile?.trialEndsAt
        return when {
            hasFullAccess() || id in today -> UnlockResult.AlreadyUnlocked
            trialEnds != null && parseTimestamp(trialEnds) <= System.currentTimeMillis() -> UnlockResult.PremiumRequired
            today.size >= FREE_DAILY_UNLOCKS -> UnlockResult.LimitReached
            else -> {
                unlockedIds = today + id
                prefs.edit().putString("$UNLOCK_DAY.$userId", isoNowMinus(0).take(10)).putStringSet("$UNLOCKED_IDS.$userId", unlockedIds).apply()
                UnlockResult.Success
            }
        }
    }

    private fun hasFullAccess(): Boolean {
        val p = _profile.value.profile
        val trialRunning = p?.trialEndsAt?.let { parseTimestamp(it) > System.currentTimeMillis() } == true
        return isAdmin() || p?.plan in setOf("pro", "enterprise", "admin") || trialRunning
    }

    private fun todayUnlocks(): Set<String> =
        if (prefs.getString("$UNLOCK_DAY.$userId", null) == isoNowMinus(0).take(10)) prefs.getStringSet("$UNLOCKED_IDS.$userId", null).orEmpty().toSet() else emptySet()

    // ---- Analytics ----

    /** Loads the analytics signals of [period], by default the period shown. */
    fun loadAnalytics(period: Period = _analytics.value.period) {
        analyticsJob?.cancel()
        _analytics.value = AnalyticsState(period = period)
        analyticsJob = viewModelScope.launch {
            _analytics.value = try {
                AnalyticsState(period, loading = false, signals = repo.analyticsSignals(period.days?.let { it * 86_400_000L }))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                AnalyticsState(period, loading = false, error = e.message)
            }
        }
    }

    // ---- Settings ----

    fun setColorTheme(theme: ColorTheme) {
        Spotix.colorTheme = theme
        prefs.edit().putString(AppPrefs.COLOR_THEME, theme.name).apply()
    }

    /** Device signal alerts: kept in the prefs and carried out by SignalCheckWorker. */
    fun setSignalAlerts(on: Boolean) {
        prefs.edit().putBoolean(AppPrefs.SIGNAL_ALERTS, on).apply()
        _signalAlerts.value = on
        if (on) SignalCheckWorker.schedule(getApplication()) else SignalCheckWorker.cancel(getApplication())
    }

    // ---- Notifications and support ----

    suspend fun fetchNotifications(): List<AppNotification> = userId?.let { repo.notifications(it) } ?: emptyList()

    /** Marks one notification read, ignoring failures, and onDone runs either way. */
    fun markNotificationRead(id: String, onDone: () -> Unit) {
        viewModelScope.launch {
            runCatching { repo.markNotificationRead(id) }
            onDone()
        }
    }

    /** Deletes one notification by id, ignoring failures, and onDone runs either way. */
    fun deleteNotification(id: String, onDone: () -> Unit) {
        viewModelScope.launch {
            runCatching { repo.deleteNotification(id) }
            onDone()
        }
    }

    /** Marks all of uid's notifications read, ignoring failures, then always calls onDone. */
    fun markAllNotificationsRead(uid: String, onDone: () -> Unit) {
        viewModelScope.launch {
            runCatching { repo.markAllNotificationsRead(uid) }
            onDone()
        }
    }

    /** Deletes every notification for uid, swallowing failures, and onDone always runs afterward. */
    fun deleteAllNotifications(uid: String, onDone: () -> Unit) {
        viewModelScope.launch {
            runCatching { repo.deleteAllNotifications(uid) }
            onDone()
        }
    }

    suspend fun fetchMyTickets(): List<SupportTicket> = userId?.let { repo.mySupportTickets(it) } ?: emptyList()

    /** True when the backend answers a one-row read. */
    suspend fun networkCheck(): Boolean =
        runCatching { api.select("support_tickets", listOf("select" to "id", "limit" to "1")) }.isSuccess

    /** The view model keeps no exchange data; the Trading screen reloads its settings and balances itself. */
    fun refreshExchanges() {}

    private companion object {
        const val PAGE_SIZE = 50
        const val FREE_DAILY_UNLOCKS = 3
        const val UNLOCK_DAY = "unlock_day"
        const val UNLOCKED_IDS = "unlocked_signals"
    }
}
