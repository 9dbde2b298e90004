/*
 * Wraps SupabaseApi for a gated sign-in flow and for reading signal rows limited to the live pool.
 * signIn runs three steps in order: it asks a server gate, tries the real sign-in, then records
 * the attempt, passing the session token when one exists. It then picks a result from those three
 * outcomes. Each query builds a fresh filter list from livePoolFilters, adds select, order and
 * paging parameters, and decodes the response body with the api's shared Json instance.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.data

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.buildJsonObject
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
            add("select" to "id,symbol,direction,entry_price,take_profit,stop_loss,confidence,engines,engine,signal_type,technical_indicators,status,created_at,hit_at,duration_minutes,timeframe,exchange,leverage,pnl_percent,close_reason,trailing_sl,breakeven_moved,expired,deleted_at")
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
            add("select" to "id,symbol,direction,entry_price,take_profit,stop_loss,confidence,engines,engine,signal_type,technical_indicators,status,created_at,hit_at,duration_minutes,timeframe,exchange,leverage,pnl_percent,close_reason,trailing_sl,breakeven_moved,expired,deleted_at")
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

}
