/*
 * Wraps SupabaseApi for a gated sign-in flow and for reading signal rows limited to the live pool.
 * signIn runs three steps in order: it asks a server gate, tries the real sign-in, then records
 * the attempt, passing the session token when one exists. It then picks a result from those three
 * outcomes. Each query builds a fresh filter list from livePoolFilters, adds select, order and
 * paging parameters, and decodes the response body with the api's shared Json instance.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.data

import kotlin.math.abs
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.put

class SpotixRepository(val api: SupabaseApi) {

    /**
     * The universal live-pool invariant, reproduced as query filters:
     *   market_type='crypto' · synthetic=false · shadow=false · v1 engine · not deleted
     */
    private fun livePoolFilters(): MutableList<Pair<String, String>> = mutableListOf(
        "market_type" to "eq.crypto",
        "or" to "(is_synthetic.is.null,is_synthetic.eq.false)",
        "or" to "(is_shadow.is.null,is_shadow.eq.false)",
        "or" to "(engine_version.is.null,engine_version.eq.v1)",
        "deleted_at" to "is.null",
    )

    /**
     * The body must be a JSON array of Signal objects; kotlinx serialization throws if it cannot
     * be decoded.
     */
    private fun decodeSignals(body: String): List<Signal> = api.json.decodeFromString(ListSerializer(Signal.serializer()), body)

    // ---- Auth ----

    /** Runs the sign-in through the server gate, then records the attempt. */
    suspend fun signIn(email: String, password: String): SignInResult {
        // 1) Pre-check — never block auth on a network hiccup.
        val gate = runCatching {
            // Any network or decode failure in the gate makes gate null, so sign-in goes ahead
            // unchecked.
            val gateBody = api.invoke("check-login-gate", buildJsonObject { put("email", email) })
            api.json.decodeFromString(LoginGate.serializer(), gateBody)
        }.getOrNull()

        // Only an explicit allowed=false blocks; a null allowed lets sign-in proceed. blocked=true
        // maps to "locked" and anything else to "paused".
        if (gate != null && gate.allowed == false) {
            val status = if (gate.blocked == true) "locked" else "paused"
            return SignInResult.Blocked(status, gate.message ?: "Sign-in is temporarily blocked.")
        }

        // 2) Attempt the real Supabase sign-in.
        val outcome = runCatching { api.signIn(email, password) }

        // 3) Record the attempt (authenticated once we have a session).
        val record = runCatching {
            val payload = buildJsonObject {
                put("email", email)
                put("success", outcome.getOrNull() != null)
                // The attempt token is sent only when the gate returned one.
                gate?.attemptToken?.let { put("attempt_token", it) }
            }
            // The access token is present only when sign-in succeeded, so failed attempts are
            // recorded without a session.
            val recordBody = api.invoke("record-login-attempt", payload, outcome.getOrNull()?.accessToken)
            api.json.decodeFromString(AttemptResult.serializer(), recordBody)
        }.getOrNull()

        // A successful sign-in wins even if recording the attempt failed.
        outcome.getOrNull()?.let { return SignInResult.Success }

        // The server's message takes precedence over the sign-in exception text, and the blocked
        // flag chooses between locked and failed.
        record?.message?.let { msg ->
            return if (record?.blocked == true) SignInResult.Blocked("locked", msg) else SignInResult.Failed(msg)
        }
        return SignInResult.Failed(outcome.exceptionOrNull()?.message ?: "Sign in failed")
    }

    @Throws(ApiException::class)
    suspend fun sendPasswordReset(email: String) {
        api.sendPasswordReset(email)
    }

    suspend fun signOut() {
        api.signOut()
    }

    // ---- Queries (honour the live-pool invariant) ----

    /** Signals created in the last [days] days, newest first. */
    suspend fun recentSignals(days: Int = 30): List<Signal> {
        // toLong comes before the multiplication because 30 days is 2,592,000,000 ms, which
        // exceeds Int's maximum of 2,147,483,647.
        val since = isoNowMinus(days.toLong() * 24 * 60 * 60 * 1000)
        // livePoolFilters returns a new list on every call, so apply never changes the filters of
        // another query.
        val filters = livePoolFilters().apply {
            add("select" to Signal.SELECT)
            add("created_at" to "gte.$since")
            add("order" to "created_at.desc")
            // At most 1000 rows come back, so the oldest rows in a busy window are dropped.
            add("limit" to "1000")
        }
        return api.select("signals", filters).let { decodeSignals(it.body) }
    }

    /** One page of signals with the given status, newest first. */
    suspend fun signalsByStatus(status: String, offset: Int, limit: Int = 50): List<Signal> {
        val filters = livePoolFilters().apply {
            add("select" to Signal.SELECT)
            // Pending rows accept a null or false expired flag. "expired" ignores status entirely.
            // Any other status needs expired exactly false, so rows with a null flag are excluded.
            when (status) {
                "pending" -> { add("status" to "eq.pending"); add("or" to "(expired.is.null,expired.eq.false)") }
                "expired" -> { add("expired" to "eq.true") }
                else -> { add("status" to "eq.$status"); add("expired" to "eq.false") }
            }
            add("order" to "created_at.desc")
            // Paging is offset-based; for example, offset 50 with limit 50 returns rows 51 to 100
            // in created_at order.
            add("offset" to offset.toString())
            add("limit" to limit.toString())
        }
        return api.select("signals", filters).let { decodeSignals(it.body) }
    }

    /*
     * Reads aggregate signal statistics through SupabaseApi and derives a market snapshot from Binance
     * candles. The count methods each build a fresh copy of the live-pool filters, add their own
     * conditions, and read only the total count that the request reports. The snapshot path fetches
     * BTCUSDT candles, uses them to pick a regime and target coin, then fetches that coin's candles
     * for its direction. Fields in the class hold no state, so the methods can be called in any order.
     */

    /** Counts of successful and of resolved (successful or unsuccessful) signals on the v1 live engine,
     *  excluding synthetic signals. Returns (successful, resolved). */
    suspend fun overallCounts(): Pair<Int, Int> {
        fun base() = livePoolFilters().apply {
            // The live pool's null-or-v1 engine filter is swapped for a strict v1 match, so rows
            // without an engine version are not counted.
            removeAll { it.second == "(engine_version.is.null,engine_version.eq.v1)" }
            add("engine_version" to "eq.v1"); add("is_synthetic" to "eq.false"); add("select" to "id"); add("limit" to "1")
        }
        val successfulParams = base().apply { add("status" to "eq.successful") }
        val resolvedParams = base().apply { add("status" to "in.(successful,unsuccessful)") }
        // The two totals come from separate requests, so rows that change between them can make
        // the pair inconsistent.
        val successful = api.select("signals", successfulParams, countExact = true).total ?: 0
        val resolved = api.select("signals", resolvedParams, countExact = true).total ?: 0
        return successful to resolved
    }

    /** Per-status signal counts restricted to the live pool, using count-only requests
     *  (select=id, limit=1) rather than row fetches. */
    suspend fun statusCounts(): Map<String, Int> {
        suspend fun countFor(status: String): Int {
            val params = livePoolFilters().apply {
                add("select" to "id"); add("limit" to "1")
                // Expired rows are counted whatever their status, and the other statuses exclude
                // them, so the four buckets do not overlap on the expired flag.
                when (status) {
                    "expired" -> add("expired" to "eq.true")
                    "pending" -> { add("status" to "eq.pending"); add("or" to "(expired.is.null,expired.eq.false)") }
                    else -> { add("status" to "eq.$status"); add("expired" to "eq.false") }
                }
            }
            return api.select("signals", params, countExact = true).total ?: 0
        }
        // The LinkedHashMap keeps the listed status order, and the four requests run one after
        // another.
        return listOf("pending", "successful", "unsuccessful", "expired").associateWithTo(LinkedHashMap<String, Int>()) { countFor(it) }
    }

    /** Deletes whole signal rows, one request per id. */
    @Throws(ApiException::class)
    suspend fun deleteSignals(ids: Collection<String>) {
        // An empty collection sends no request, and an exception stops the loop with earlier rows
        // already deleted.
        for (id in ids) api.deleteRows("signals", listOf("id" to "eq.$id"))
    }

    // ───── market snapshot ──────────────────────────────────────────────────

    /** Computes the market snapshot from BTCUSDT candles: market regime, target coin and its direction,
     *  and the technical signals. Returns null when the BTCUSDT candles can't be fetched. */
    suspend fun marketSnapshot(): MarketSnapshot? {
        val (closes, vols) = api.binanceKlines("BTCUSDT", 50) ?: return null

        fun ema(c: List<Double>, period: Int): Double {
            // The EMA is seeded with the simple average of the first period closes, and then
            // smoothed with k = 2/(period+1); for a period of 9, k is 0.2.
            val k = 2.0 / (period + 1); var e = c.take(period).average()
            for (i in period until c.size) e = e * (1 - k) + c[i] * k
            return e
        }
        val emaFast = ema(closes, 9); val emaSlow = ema(closes, 21)
        // For example, emaFast 101 and emaSlow 100 give 1%, which is at least 0.3, so the regime is
        // TREND.
        val trendStrength = abs((emaFast - emaSlow) / emaSlow) * 100
        val recentRanges = closes.takeLast(13).zipWithNext { a, b -> abs(b - a) }
        // The last 13 closes give 12 absolute moves, and their mean is taken as a percent of the
        // latest close; a mean move of 250 on a close of 100000 gives 0.25, which is
        // CHOP_VOLATILE.
        val chop = (recentRanges.average() / closes.last()) * 100
        val (regime, targetCoin) = when {
            trendStrength >= 0.3 -> "TREND" to "ETHUSDT"
            chop >= 0.25 -> "CHOP_VOLATILE" to "SUIUSDT"
            else -> "CHOP_QUIET" to "LINKUSDT"
        }
        // target coin's direction (same 9/21 EMA cross)
        val targetCloses = api.binanceKlines(targetCoin, 50)?.first
        fun coinDir(c: List<Double>): String {
            // Fewer than 25 closes, or a failed fetch, gives NEUTRAL; otherwise the EMA gap must
            // pass ±0.05%.
            if (c.size < 25) return "NEUTRAL"
            val gap = (ema(c, 9) - ema(c, 21)) / ema(c, 21) * 100
            return if (gap > 0.05) "LONG" else if (gap < -0.05) "SHORT" else "NEUTRAL"
        }
        val coinDirection = targetCloses?.let { coinDir(it) } ?: "NEUTRAL"
        // technical signals
        val emaGap = (emaFast - emaSlow) / emaSlow * 100
        val trend = when { emaGap > 0.3 -> "strong_bullish"; emaGap > 0.05 -> "bullish"
            emaGap < -0.3 -> "strong_bearish"; emaGap < -0.05 -> "bearish"; else -> "neutral" }
        // This is the percent change from the close ten entries before the end, and it falls back
        // to 0 when that close is not positive.
        val trend7d = if (closes.size > 10 && closes[closes.size - 10] > 0) (closes.last() - closes[closes.size - 10]) / closes[closes.size - 10] * 100 else 0.0
        val priceAction = when { trend7d > 0.5 -> "strong_bullish"; trend7d > 0.15 -> "bullish"
            trend7d < -0.5 -> "strong_bearish"; trend7d < -0.15 -> "bearish"; else -> "neutral" }
        // The recent volume (last 3) is compared with up to 20 candles before it; a ratio of 1.5
        // gives "high".
        val vol3 = vols.takeLast(3).average(); val vol20 = vols.dropLast(3).takeLast(20).average()
        val volLabel = if (vol20 > 0 && vol3 / vol20 > 1.3) "high" else if (vol20 > 0 && vol3 / vol20 < 0.7) "low" else "normal"
        return MarketSnapshot(
            volatility = chop, gateSymbol = targetCoin.removeSuffix("USDT"), gateDir = coinDirection,
            regime = regime, trendKey = trend,
            momentumKey = priceAction, volumeKey = volLabel,
            fetchedAt = System.currentTimeMillis(),
        )
    }

    /*
     * Reads and writes account, settings, plan and signal data through SupabaseApi, building
     * PostgREST-style filter pairs and decoding each JSON body with the api's own Json instance.
     * Single-row reads decode a list and take its first element, so a missing row yields null rather
     * than an error. analyticsSignals walks the signals table page by page, while the settings reads
     * interpret loosely typed JSON values.
     */

    // Signals for the analytics screens, read from the live pool in pages of 1000
    // (capped at 20,000 rows), newest first.
    suspend fun analyticsSignals(maxAgeMillis: Long?): List<Signal> {
        val out = mutableListOf<Signal>()
        val pageSize = 1000
        val maxTotal = 20_000
        var offset = 0
        // Stops after 20 pages or on the first short page: with 2,500 matching rows the pages hold
        // 1000, 1000 and 500, and the 500 page ends the loop. With exactly 1000 rows a second,
        // empty page is still fetched.
        while (offset < maxTotal) {
            // Filters are assembled per page, with this page's offset and limit appended last.
            val params = livePoolFilters()
            // Only the columns the analytics read.
            params.add("select" to Signal.SELECT)
            // Graded signals plus pending ones, skipping expired rows.
            params.add("status" to "in.(pending,successful,unsuccessful)")
            params.add("or" to "(expired.is.null,expired.eq.false)")
            // A null maxAgeMillis puts no lower bound on created_at.
            if (maxAgeMillis != null) params.add("created_at" to "gte.${isoNowMinus(maxAgeMillis)}")
            params.add("order" to "created_at.desc")
            params.add("offset" to offset.toString())
            params.add("limit" to pageSize.toString())
            val page = decodeSignals(api.select("signals", params).body)
            out += page
            // A page shorter than pageSize means the table has no more matching rows.
            if (page.size < pageSize) break
            offset += pageSize
        }
        return out
    }
    /**
     * Returns null when no profile row matches the user id.
     */
    suspend fun profile(userId: String): Profile? =
        api.json.decodeFromString(ListSerializer(Profile.serializer()),
            api.select("profiles", listOf("select" to "user_id,email,full_name,plan,plan_name,notification_email,notification_push,notification_telegram,must_change_password,trial_ends_at,titan_features_enabled", "user_id" to "eq.$userId", "limit" to "1")).body).firstOrNull()
    @Throws(ApiException::class)
    suspend fun updateProfile(userId: String, fields: JsonObject) { api.update("profiles", listOf("user_id" to "eq.$userId"), fields) }
    suspend fun signupEnabled(): Boolean {
        val row = api.json.decodeFromString(ListSerializer(SettingRow.serializer()), api.select("system_settings", listOf("select" to "key,value", "key" to "eq.signup_enabled")).body).firstOrNull()
        // A missing row, or a value that is an array or object, counts as sign-up enabled.
        val value = row?.value as? JsonPrimitive ?: return true
        // A value that parses as a boolean is used as is; any other primitive, JSON null included,
        // counts as enabled.
        return value.booleanOrNull ?: (value.contentOrNull != "false")
    }
    /**
     * Null means the country code has no row in blocked_countries.
     */
    suspend fun blockedCountry(code: String): BlockedCountry? =
        api.json.decodeFromString(ListSerializer(BlockedCountry.serializer()), api.select("blocked_countries", listOf("select" to "country_name,reason", "country_code" to "eq.$code", "limit" to "1")).body).firstOrNull()
    @Throws(ApiException::class)
    suspend fun signUp(fullName: String, email: String, password: String, plan: String, countryCode: String, countryName: String) {
        // The full name and the country code and name travel as the sign-up metadata object.
        api.signUp(email, password, buildJsonObject { put("full_name", fullName); put("country_code", countryCode); put("country_name", countryName) })
    }
    suspend fun role(userId: String): String? {
        val roles = api.json.decodeFromString(ListSerializer(RoleRow.serializer()), api.select("user_roles", listOf("select" to "user_id,role", "user_id" to "eq.$userId")).body).map { it.role }
        // Admin outranks client, so ["client","admin"] gives "admin". Any other role is used only
        // when neither is present, and no rows give null.
        return when { "admin" in roles -> "admin"; "client" in roles -> "client"; else -> roles.firstOrNull() }
    }
    /**
     * Only active plans are returned, oldest first.
     */
    suspend fun plans(): List<SubscriptionPlan> =
        api.json.decodeFromString(ListSerializer(SubscriptionPlan.serializer()), api.select("subscription_plans", listOf("select" to "*", "status" to "eq.active", "order" to "created_at.asc")).body)

    // Public payment wallets + instructions. Wallets keep the database read order,
    // keyed without the "payment_wallet_" prefix. Values are read as raw text (asText).
    suspend fun paymentSettings(): PaymentSettings {
        val rows = api.json.decodeFromString(ListSerializer(SettingRow.serializer()),
            api.select("system_settings", listOf("select" to "key,value", "key" to "in.(payment_wallet_eth,payment_wallet_btc,payment_wallet_xrp,payment_wallet_solana,payment_instructions,payment_support_email)")).body)
        val wallets = LinkedHashMap<String, String>()
        var instructions: List<String> = emptyList()
        var support = ""
        // Rows are handled in the order the query returns them, and payment_wallet_btc is stored
        // under "btc". A non-array instructions value gives an empty list, and a missing support
        // row leaves an empty string.
        for (r in rows) when (r.key) {
            "payment_instructions" -> instructions = (r.value as? JsonArray)?.map { it.asText() } ?: emptyList()
            "payment_support_email" -> support = r.value.asText()
            else -> wallets[r.key.removePrefix("payment_wallet_")] = r.value.asText()
        }
        return PaymentSettings(wallets, instructions, support)
    }

    /*
     * Reads and writes plan-upgrade requests through a SupabaseApi, for both the requesting user and
     * an admin. A user submits a request row carrying a transaction hash. An admin lists recent
     * requests paired with their requesters' profiles, then approves one. Approval marks the row
     * approved and, when the plan name maps to a known tier, writes that tier onto the user's profile.
     * Notifications are api.invoke calls wrapped in runCatching, so their failures are swallowed.
     */

    /**
     * Latest pending or rejected upgrade request for the given user.
     * Approved requests are not returned.
     */
    suspend fun myUpgradeRequest(userId: String): UpgradeRequest? {
        // The query filters to this user's pending or rejected rows, newest submitted_at first,
        // keeps one row and embeds the plan's name and price.
        val resp = api.select(
            "upgrade_requests",
            listOf(
                "select" to "*,subscription_plans(name,price)",
                "user_id" to "eq.$userId",
                "status" to "in.(pending,rejected)",
                "order" to "submitted_at.desc",
                "limit" to "1",
            ),
        )
        // An empty result list yields null.
        return api.json.decodeFromString(ListSerializer(UpgradeRequest.serializer()), resp.body).firstOrNull()
    }

    @Throws(ApiException::class)
    suspend fun submitUpgrade(userId: String, plan: SubscriptionPlan, txHash: String, email: String, name: String) {
        // Exceptions from this insert are not caught, so the caller sees them and the notification
        // below runs only once the row is stored.
        api.insert("upgrade_requests", buildJsonObject {
            put("user_id", userId)
            put("plan_id", plan.id)
            put("transaction_hash", txHash)
        })
        // Notifying the admin is best-effort: a failure here must not
        // affect the submitted request.
        runCatching {
            api.invoke("notify-admin-upgrade-request")
        }
    }

    suspend fun upgradeRequests(): List<Pair<UpgradeRequest, AdminProfile?>> {
        val resp = api.select(
            "upgrade_requests",
            listOf("select" to "*,subscription_plans(name,price)", "order" to "submitted_at.desc", "limit" to "200"),
        )
        val requests = api.json.decodeFromString(ListSerializer(UpgradeRequest.serializer()), resp.body)
        // The requesters' profiles are fetched in a second query and paired
        // up with the requests client-side.
        val userIds = requests.map { it.userId }.distinct()
        val profiles = if (userIds.isEmpty()) emptyList()
        else {
            val pr = api.select("profiles", listOf("select" to "user_id,email,full_name,plan,plan_name", "user_id" to "in.(${userIds.joinToString(",")})"))
            api.json.decodeFromString(ListSerializer(AdminProfile.serializer()), pr.body)
        }
        // A request whose user has no matching profile is paired with null.
        return requests.map { req -> req to profiles.firstOrNull { it.userId == req.userId } }
    }

    /**
     * Maps a plan's display name to the profiles.plan value
     * (free|pro|enterprise|commodities), or null when no value matches.
     */
    private fun planEnumFor(name: String): String? {
        // Lowercasing makes matching case-insensitive, and branch order decides ties: "Titan
        // Hunter" gives enterprise because titan is tested first, and "Crypto Commodities" gives
        // enterprise before the plain commodities branch is reached. "free" matches only as the
        // whole name.
        val n = name.lowercase()
        return when {
            n.contains("titan") || n.contains("predator") -> "enterprise"
            n.contains("hunter") -> "pro"
            n.contains("crypto") && n.contains("commodities") -> "enterprise"
            n.contains("crypto") && n.contains("elite") -> "pro"
            n.contains("commodities") -> "commodities"
            n == "free" -> "free"
            else -> null
        }
    }

    @Throws(ApiException::class)
    suspend fun approveUpgrade(request: UpgradeRequest, profile: AdminProfile?, adminId: String) {
        // The request row is marked approved before the profile is touched, so a failing profile
        // update leaves it approved.
        api.update("upgrade_requests", listOf("id" to "eq.${request.id}"),
            buildJsonObject { put("status", "approved"); put("approved_at", isoNowMinus(0)); put("approved_by", adminId) })

        // Grant the purchased plan: profiles.plan gets the mapped value and
        // profiles.plan_name the plan's display name. The trial markers are
        // cleared at the same time.
        val planEnum = request.plan?.name?.let { planEnumFor(it) }
        // With no plan or an unmapped name, the profile is left unchanged.
        if (planEnum != null) {
            api.update("profiles", listOf("user_id" to "eq.${request.userId}"),
                buildJsonObject {
                    put("plan", planEnum)
                    // planEnum is non-null only when request.plan is non-null, so !! holds here.
                    put("plan_name", request.plan!!.name)
                    put("trial_ends_at", JsonNull)
                    put("trial_started_at", JsonNull)
                    put("trial_code_used", JsonNull)
                },
            )
        }

        // Best-effort notification; a failure here does not fail the approval.
        runCatching {
            api.invoke("send-upgrade-approval-notification", buildJsonObject {
                // A null profile still sends a notification, with an empty email and the name
                // "User".
                put("email", profile?.email ?: "")
                put("full_name", profile?.fullName ?: "User")
                put("plan_name", request.plan?.name ?: "Premium")
            })
        }
    }

    /*
     * Wraps SupabaseApi calls for admin work: rejecting upgrade requests, paging users with their
     * roles, changing roles and plans, deleting users, toggling signup, counting rows for dashboard
     * stats and reading settings. Each method builds PostgREST-style filter pairs such as "eq.", "in."
     * and "gte." and then either decodes the JSON body with api.json or reads the total that comes
     * back when countExact is true. Listing users takes two requests: one page of profiles, then the roles
     * for only those ids.
     */

    suspend fun rejectUpgrade(requestId: String) {
        api.update("upgrade_requests", listOf("id" to "eq.$requestId"), buildJsonObject { put("status", "rejected") })
    }

    // ---------- ADMIN — USERS ----------

    suspend fun users(page: Int, pageSize: Int = 25, search: String = ""): Pair<List<AdminUser>, Int> {
        // The page number is zero-based, so page 2 with 25 rows per page gives offset 50 and limit
        // 25.
        val params = mutableListOf(
            "select" to "user_id,email,full_name,plan,plan_name,created_at,country_name,trial_ends_at,titan_features_enabled,must_change_password",
            "order" to "created_at.desc",
            "offset" to (page * pageSize).toString(),
            "limit" to pageSize.toString()
        )
        // Strip characters that would break the PostgREST "or" filter syntax
        val term = search.trim().replace(Regex("[,()*]"), "")
        // Matches either email or full_name anywhere in the text, ignoring case.
        if (term.isNotEmpty()) params += "or" to "(email.ilike.*$term*,full_name.ilike.*$term*)"
        val response = api.select("profiles", params, countExact = true)
        val rows = api.json.decodeFromString(ListSerializer(AdminProfile.serializer()), response.body)
        // An empty page skips the roles request, because an empty in.() list has nothing to match.
        val roles = if (rows.isEmpty()) emptyList() else api.json.decodeFromString(ListSerializer(RoleRow.serializer()),
            api.select("user_roles", listOf("select" to "user_id,role",
                "user_id" to "in.(${rows.joinToString(",") { it.userId }})")).body)
        // A user with no user_roles row counts as "user", and if there are several rows the first
        // one wins.
        val users = rows.map { AdminUser(it, roles.firstOrNull { x -> x.userId == it.userId }?.role ?: "user") }
        // If no total is returned, the count falls back to the size of this page.
        return users to (response.total ?: users.size)
    }

    suspend fun setRole(userId: String, role: String) {
        api.update("user_roles", listOf("user_id" to "eq.$userId"), buildJsonObject { put("role", role) })
    }

    suspend fun setPlanKey(userId: String, key: String) {
        // "titan" and "titan_pro" both store the enterprise plan, but only titan_pro turns
        // titan_features_enabled on, and any unknown key becomes free.
        val plan = when (key) {
            "admin" -> "admin"; "titan", "titan_pro" -> "enterprise"; else -> "free"
        }
        api.update("profiles", listOf("user_id" to "eq.$userId"), buildJsonObject {
            put("plan", plan); put("titan_features_enabled", key == "titan_pro")
        })
    }

    suspend fun deleteUser(userId: String) {
        api.invoke("admin-delete-user", buildJsonObject { put("user_id", userId) }, strict = true)
    }

    // ---------- ADMIN — SETTINGS ----------

    suspend fun setSignupEnabled(enabled: Boolean) {
        api.update("system_settings", listOf("key" to "eq.signup_enabled"), buildJsonObject { put("value", enabled) })
    }

    /**
     * Selects only id with limit 1 so almost no rows are sent, and reads the count from the total,
     * which is 0 when absent.
     */
    private suspend fun countRows(table: String, filters: List<Pair<String, String>>): Int =
        api.select(table, filters + listOf("select" to "id", "limit" to "1"), countExact = true).total ?: 0

    suspend fun adminStats(): AdminStats = AdminStats(
        users = countRows("profiles", emptyList()),
        pendingRequests = countRows("upgrade_requests", listOf("status" to "eq.pending")),
        openSignals = countRows("signals", listOf("status" to "eq.pending")),
        signalsToday = countRows("signals", listOf("created_at" to "gte.${isoNowMinus(86_400_000)}")),
        openTickets = countRows("support_tickets", listOf("status" to "eq.open")),
        unreadNotifications = countRows("notifications", listOf("is_read" to "eq.false")),
    )

    suspend fun allSettings(): Map<String, JsonElement> {
        val rows = api.json.decodeFromString(ListSerializer(SettingRow.serializer()),
            api.select("system_settings", listOf("select" to "key,value", "limit" to "200")).body)
        // Settings with a null value are dropped, only the first 200 rows are read, and if a key
        // repeats the last row wins.
        return rows.mapNotNull { r -> r.value?.let { r.key to it } }.toMap()
    }

    /*
     * Runs admin operations against a Supabase backend by building table filters and JSON bodies and
     * passing them to SupabaseApi, then decoding the replies with its json instance. Settings, profile
     * flags, trials, support tickets, signals and engine runs go through select, insert, update and
     * deleteRows, while broadcasts call an edge function. The class holds no state beyond the shared
     * api object, so its methods need no particular call order.
     */

    // ── system_settings ──
    /** system_settings(key, value jsonb): inserts a row for the key if none exists, otherwise updates its value. */
    suspend fun setSetting(key: String, value: JsonElement) {
        // Only the key column and at most one row are fetched, because the result is used just to
        // choose between insert and update.
        val existing = api.select("system_settings", listOf("select" to "key", "key" to "eq.$key", "limit" to "1"))
        // A body that cannot be decoded counts as no rows, so the call falls through to the insert
        // branch.
        val rows = runCatching { api.json.decodeFromString<List<SettingRow>>(existing.body) }.getOrDefault(emptyList())
        if (rows.isEmpty()) {
            api.insert("system_settings", buildJsonObject { put("key", key); put("value", value) })
        } else {
            api.update("system_settings", listOf("key" to "eq.$key"), buildJsonObject { put("value", value) })
        }
    }

    /** Sets `must_change_password` for a user. */
    suspend fun setMustChangePassword(userId: String, value: Boolean) {
        api.update("profiles", listOf("user_id" to "eq.$userId"), buildJsonObject { put("must_change_password", value) })
    }

    // ── trials ──
    /** Restarts the user's trial: it starts now and ends 48 hours from now. */
    suspend fun resetTrial(userId: String) {
        api.update(
            "profiles", listOf("user_id" to "eq.$userId"),
            buildJsonObject {
                put("trial_started_at", isoNowMinus(0))
                // isoNowMinus subtracts its argument in milliseconds, so -48 * 3600 * 1000 =
                // -172,800,000 ms puts the end time 48 hours after now.
                put("trial_ends_at", isoNowMinus(-48 * 3600 * 1000L)) // a negative offset lies in the future
                put("trial_code_used", "AUTO_48H")
            },
        )
    }

    // ── support_tickets + profiles ──
    suspend fun supportTicketsAdmin(): List<Pair<SupportTicket, AdminProfile?>> {
        val tickets = api.json.decodeFromString<List<SupportTicket>>(
            api.select("support_tickets",
                listOf("select" to "id,user_id,subject,message,status,admin_reply,created_at", "order" to "created_at.desc", "limit" to "100")).body)
        // Tickets without a user id are left out, and duplicates collapse, so three tickets from
        // one user produce a single id.
        val ids = tickets.mapNotNull { it.userId }.distinct()
        // Skipping the query when no ids remain avoids sending an empty in.() filter.
        val profs = if (ids.isEmpty()) emptyList()
            else api.json.decodeFromString<List<AdminProfile>>(
                api.select("profiles", listOf("select" to "user_id,email,full_name,plan,plan_name", "user_id" to "in.(${ids.joinToString(",")})")).body)
        // Tickets keep their created_at descending order, and a ticket with no matching profile is
        // paired with null.
        return tickets.map { t -> t to profs.find { it.userId == t.userId } }
    }

    suspend fun replyTicket(id: String, reply: String, status: String) {
        // Both the reply and the status are written as given; the status string is not checked
        // here.
        api.update("support_tickets", listOf("id" to "eq.$id"), buildJsonObject { put("admin_reply", reply); put("status", status) })
    }

    // ── broadcast → edge function ──
    suspend fun broadcast(title: String, body: String): Int {
        val res = api.invoke("admin-broadcast", buildJsonObject { put("title", title); put("body", body) }, strict = true)
        // Reads "sent" as an integer; a non-object reply, a missing or JSON-null field, or a
        // non-numeric value gives 0, but malformed JSON is not caught here.
        return ((api.json.parseToJsonElement(res) as? JsonObject)?.get("sent") as? JsonPrimitive)?.contentOrNull?.toIntOrNull() ?: 0
    }

    // ── admin signals ──
    suspend fun recentSignalsAdmin(): List<Signal> = decodeSignals(
        api.select("signals", listOf("select" to Signal.SELECT, "order" to "created_at.desc", "limit" to "60")).body)

    suspend fun deleteSignalAdmin(id: String) {
        api.deleteRows("signals", listOf("id" to "eq.$id"))
    }

    // ── engine_runs ──
    /** The last 15 engine_runs rows, newest first. */
    suspend fun recentEngineRuns(): List<EngineRunRow> = api.json.decodeFromString<List<EngineRunRow>>(
        api.select("engine_runs",
            listOf("select" to "id,engine,trigger,generated,closed,started_at", "order" to "started_at.desc", "limit" to "15")).body)

    /*
     * Gives admin screens and trading features typed access to a SupabaseApi. Reads send table selects
     * with query pairs for columns, order, limit and eq filters, then decode the response body with
     * api.json as a list. Writes build a JsonObject and go to insert, update or deleteRows, keyed by
     * an eq filter. Edge functions are called through api.invoke with strict = true, and their raw
     * response string is then parsed. The class keeps no state of its own between calls, so its
     * methods can run in any order.
     */

    // ---- Admin: Plans ----
    suspend fun plansAdmin(): List<AdminPlan> = api.json.decodeFromString(
        ListSerializer(AdminPlan.serializer()),
        api.select("subscription_plans", listOf("select" to "id,name,price,interval,status,users", "order" to "created_at.asc", "limit" to "50")).body,
    )

    /**
     * A null id inserts a new plan; any other id updates the row with that id. Every call sends
     * all four fields as strings.
     */
    suspend fun savePlan(id: String?, name: String, price: String, interval: String, status: String) {
        val body = buildJsonObject { put("name", name); put("price", price); put("interval", interval); put("status", status) }
        if (id == null) api.insert("subscription_plans", body) else api.update("subscription_plans", listOf("id" to "eq.$id"), body)
    }
    suspend fun deletePlan(id: String) = api.deleteRows("subscription_plans", listOf("id" to "eq.$id"))

    // ---- Admin: Blocked countries ----
    suspend fun blockedCountriesAdmin(): List<BlockedCountry> = api.json.decodeFromString(
        ListSerializer(BlockedCountry.serializer()),
        api.select("blocked_countries", listOf("select" to "country_code,country_name,reason", "order" to "country_name.asc")).body,
    )
    /**
     * The code and name are stored as passed in, with no reason field. Removal goes by
     * country_code alone.
     */
    suspend fun addBlockedCountry(code: String, name: String) =
        api.insert("blocked_countries", buildJsonObject { put("country_code", code); put("country_name", name) })
    suspend fun deleteBlockedCountry(code: String) = api.deleteRows("blocked_countries", listOf("country_code" to "eq.$code"))

    // ---- Admin: Trial codes ----
    suspend fun trialCodesAdmin(): List<TrialCodeRow> = api.json.decodeFromString(
        ListSerializer(TrialCodeRow.serializer()),
        api.select("trial_codes", listOf("select" to "id,code,plan_type,is_active,usage_count", "order" to "created_at.desc", "limit" to "100")).body,
    )
    /**
     * New codes are always created active, and setTrialCodeActive can switch them off later.
     */
    suspend fun addTrialCode(code: String, planType: String) =
        api.insert("trial_codes", buildJsonObject { put("code", code); put("plan_type", planType); put("is_active", true) })
    suspend fun setTrialCodeActive(id: String, active: Boolean) =
        api.update("trial_codes", listOf("id" to "eq.$id"), buildJsonObject { put("is_active", active) })
    suspend fun deleteTrialCode(id: String) = api.deleteRows("trial_codes", listOf("id" to "eq.$id"))

    // ---- Admin: Client referrals ----
    suspend fun clientReferrals(): ClientReferrals =
        api.json.decodeFromString(ClientReferrals.serializer(), api.invoke("get-client-referrals", strict = true))

    // ---- Trading settings and signal scan ----
    suspend fun tradingSettings(userId: String): TradingSettings? {
        // The user_id filter plus limit 1 returns at most one row, so firstOrNull gives that row,
        // or null when the user has none yet.
        val rows = api.json.decodeFromString(
            ListSerializer(TradingSettings.serializer()),
            api.select(
                "user_trading_settings",
                listOf(
                    "select" to TradingSettings.SELECT,
                    "user_id" to "eq.$userId", "limit" to "1",
                ),
            ).body,
        )
        return rows.firstOrNull()
    }
    suspend fun forceScan(): Int {
        val resp = api.invoke("unified-signal-engine", strict = true)
        val element = api.json.parseToJsonElement(resp)
        // Malformed JSON throws from parseToJsonElement. Valid JSON that is not an object gives 0.
        val obj = element as? JsonObject ?: return 0
        // A missing field, a non-primitive value, or non-numeric content all end in 0. For
        // example, 12 or "12" gives 12, while "n/a" gives 0.
        val generated = (obj["signals_generated"] as? JsonPrimitive)?.contentOrNull
        return generated?.toIntOrNull() ?: 0
    }

    // ---- Exchange balances ----
    suspend fun exchangeBalance(exchange: String): BalanceResult {
        // Bybit has its own live-balance action; other exchanges are named in the request
        val body = if (exchange == "bybit") {
            buildJsonObject { put("action", "get_live_balance") }
        } else {
            buildJsonObject { put("action", "get_exchange_balance"); put("exchange", exchange) }
        }
        // Failures in the call or in decoding become a BalanceResult that holds only an error
        // text. Callers therefore always get a value; when the exception has no message, a fixed
        // text is used.
        return try {
            api.json.decodeFromString(
                BalanceResult.serializer(),
                api.invoke("trade-engine", body, strict = true),
            )
        } catch (e: Exception) {
            BalanceResult(error = e.message ?: "Balance unavailable")
        }
    }

    /*
     * Wraps SupabaseApi calls in typed operations for balances, exchange credentials, trading
     * settings, signals, notifications, support requests, live prices and account deletion. Server
     * functions are reached through api.invoke with a JSON body whose action field picks the
     * operation. Table rows are read, patched, inserted and removed through api.select, update, insert
     * and deleteRows, using column-to-operator pairs such as user_id to eq.value. Responses that carry
     * data are decoded with api.json and the model serializers, while most write methods discard the
     * response. The class keeps no state besides the api reference, so calls need no particular order.
     */

    // ─────────────────────── FUTURES ───────────────────────

    /** All balances in one call. */
    suspend fun allBalances(): AllBalances =
        api.json.decodeFromString(
            AllBalances.serializer(),
            api.invoke("trade-engine", buildJsonObject { put("action", "get_all_balances") }, strict = true),
        )

    /**
     * Saves exchange credentials. Keys are trimmed; `passphrase` is only sent
     * when it is not blank.
     */
    suspend fun saveExchangeKey(
        exchange: String,
        apiKey: String,
        apiSecret: String,
        passphrase: String?,
        testnet: Boolean,
    ): SaveKeyResult {
        val body = buildJsonObject {
            put("action", "save")
            put("exchange", exchange)
            put("api_key", apiKey.trim())
            put("api_secret", apiSecret.trim())
            // Whitespace is trimmed before sending, so a passphrase of " abc " is sent as abc,
            // while a passphrase of three spaces leaves the key out entirely.
            if (!passphrase.isNullOrBlank()) put("passphrase", passphrase.trim())
            put("testnet", testnet)
        }
        // The credentials function's JSON reply is decoded straight into SaveKeyResult, so its
        // fields must match that serializer.
        return api.json.decodeFromString(
            SaveKeyResult.serializer(),
            api.invoke("trade-credentials", body, strict = true),
        )
    }

    /**
     * Only the exchange name identifies the credentials to remove, and the function's response is
     * discarded.
     */
    suspend fun deleteExchangeKey(exchange: String) {
        api.invoke("trade-credentials", buildJsonObject {
            put("action", "delete")
            put("exchange", exchange)
        }, strict = true)
    }

    /**
     * Patches only the live_auto_open_signals column of the row whose user_id equals userId, so
     * the user's other settings stay untouched.
     */
    suspend fun setLiveAutoOpen(userId: String, enabled: Boolean) {
        api.update(
            "user_trading_settings", listOf("user_id" to "eq.$userId"),
            buildJsonObject { put("live_auto_open_signals", enabled) },
        )
    }


    // ─────────────────────── REAL-TIME ───────────────────────

    /** Signals created after `sinceIso`, newest first, at most 20. */
    suspend fun signalsSince(sinceIso: String): List<Signal> =
        decodeSignals(api.select("signals", livePoolFilters() + listOf(
            "select" to Signal.SELECT,
            "created_at" to "gt.$sinceIso",
            "order" to "created_at.desc",
            "limit" to "20",
        )).body)

    // ─────────────────────── NOTIFICATIONS + SUPPORT ───────────────────────

    suspend fun notifications(userId: String): List<AppNotification> {
        // Only the newest 100 rows are fetched, ordered by created_at descending, so older
        // notifications are not returned.
        return api.json.decodeFromString(
            ListSerializer(AppNotification.serializer()),
            api.select("notifications", listOf(
                "select" to AppNotification.SELECT, "user_id" to "eq.$userId",
                "order" to "created_at.desc", "limit" to "100",
            )).body,
        )
    }

    /**
     * The extra is_read=eq.false filter limits the patch to unread rows, so rows that are already
     * read are not rewritten.
     */
    suspend fun markAllNotificationsRead(userId: String) {
        api.update(
            "notifications",
            listOf("user_id" to "eq.$userId", "is_read" to "eq.false"),
            buildJsonObject { put("is_read", true) },
        )
    }

    suspend fun markNotificationRead(id: String) {
        api.update(
            "notifications",
            listOf("id" to "eq.$id"),
            buildJsonObject { put("is_read", true) },
        )
    }

    suspend fun deleteNotification(id: String) = api.deleteRows("notifications", listOf("id" to "eq.$id"))

    suspend fun deleteAllNotifications(userId: String) =
        api.deleteRows("notifications", listOf("user_id" to "eq.$userId"))

    /**
     * Status and admin_reply are not set here, although mySupportTickets reads them back with each
     * request.
     */
    suspend fun createSupportTicket(userId: String, subject: String, message: String) {
        api.insert("support_tickets", buildJsonObject {
            put("user_id", userId); put("subject", subject); put("message", message)
        })
    }

    /**
     * Returns at most 50 of the user's requests, newest first by created_at.
     */
    suspend fun mySupportTickets(userId: String): List<SupportTicket> =
        api.json.decodeFromString(
            ListSerializer(SupportTicket.serializer()),
            api.select("support_tickets", listOf(
                "select" to "id,user_id,subject,message,status,admin_reply,created_at",
                "user_id" to "eq.$userId", "order" to "created_at.desc", "limit" to "50",
            )).body,
        )

    // ─────────────────────── LIVE PRICE ───────────────────────

    /** Latest price for a pair: the last value of 50 Binance klines, or null on any failure. */
    suspend fun livePrice(symbol: String): Double? = try {
        // The symbol is uppercased first, so btcusdt queries BTCUSDT. A null result or an empty
        // series also yields null through the safe calls.
        api.binanceKlines(symbol.uppercase(), 50)?.first?.lastOrNull()
    } catch (_: Throwable) { null }

    // ─────────────────────── ACCOUNT DELETION ───────────────────────

    /**
     * Deletes the signed-in user's account through the `delete-my-account`
     * function, then clears the local session.
     */
    suspend fun deleteAccount() {
        api.invoke("delete-my-account", strict = true)
        // This runs only after invoke returns normally, so if the deletion call throws, the local
        // session is kept.
        api.clearLocalSession()
    }
}
