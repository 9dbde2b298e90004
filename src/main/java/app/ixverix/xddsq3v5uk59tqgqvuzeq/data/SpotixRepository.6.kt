/*
 * Runs admin operations against a Supabase backend by building table filters and JSON bodies and
 * passing them to SupabaseApi, then decoding the replies with its json instance. Settings, profile
 * flags, trials, support tickets, signals and engine runs go through select, insert, update and
 * deleteRows, while broadcasts call an edge function. The class holds no state beyond the shared
 * session, api and auth objects, so its methods need no particular call order.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.data

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.put

class SpotixRepository(
    private val session: SessionStore,
    private val api: SupabaseApi = SupabaseApi(session),
    val auth: AuthService = AuthService(api, session),
) {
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

    /** يضبط `must_change_password` لمستخدم. */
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
        val res = api.invoke("admin-broadcast", buildJsonObject { put("title", title); put("body", body) }, requireAuth = true)
        // Reads "sent" as an integer; a non-object reply, a missing or JSON-null field, or a
        // non-numeric value gives 0, but malformed JSON is not caught here.
        return ((api.json.parseToJsonElement(res) as? JsonObject)?.get("sent") as? JsonPrimitive)?.contentOrNull?.toIntOrNull() ?: 0
    }

    // ── admin signals ──
    suspend fun recentSignalsAdmin(): List<Signal> = decodeSignals(
        api.select("signals", listOf("select" to "id,symbol,direction,entry_price,take_profit,stop_loss,confidence,engines,engine,signal_type,technical_indicators,status,created_at,hit_at,duration_minutes,timeframe,exchange,leverage,pnl_percent,close_reason,trailing_sl,breakeven_moved,expired,deleted_at", "order" to "created_at.desc", "limit" to "60")).body)

    suspend fun deleteSignalAdmin(id: String) {
        api.deleteRows("signals", listOf("id" to "eq.$id"))
    }

    // ── engine_runs ──
    /** آخر 15 دورة من engine_runs، الأحدث أولاً. */
    suspend fun recentEngineRuns(): List<EngineRunRow> = api.json.decodeFromString<List<EngineRunRow>>(
        api.select("engine_runs",
            listOf("select" to "id,engine,trigger,generated,closed,started_at", "order" to "started_at.desc", "limit" to "15")).body)
}
