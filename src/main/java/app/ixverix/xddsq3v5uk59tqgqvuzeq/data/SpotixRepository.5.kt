/*
 * Wraps SupabaseApi calls for admin work: rejecting upgrade requests, paging users with their
 * roles, changing roles and plans, deleting users, toggling signup, counting rows for dashboard
 * stats and reading settings. Each method builds PostgREST-style filter pairs such as "eq.", "in."
 * and "gte." and then either decodes the JSON body with api.json or reads the total that comes
 * back when count is true. Listing users takes two requests: one page of profiles, then the roles
 * for only those ids.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.data

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class SpotixRepository(private val api: SupabaseApi) {
    suspend fun rejectUpgrade(requestId: String) {
        api.update("upgrade_requests", listOf("id" to "eq.$requestId"), buildJsonObject { put("status", "rejected") })
    }

    // ---------- ADMIN — USERS ----------

    suspend fun users(page: Int, pageSize: Int = 25, search: String = ""): Pair<List<AdminUser>, Int> {
        // The page number is zero-based, so page 2 with 25 rows per page gives offset 50 and limit
        // 25.
        val p = mutableListOf(
            "select" to "user_id,email,full_name,plan,plan_name,created_at,country_name,trial_ends_at,titan_features_enabled,must_change_password",
            "order" to "created_at.desc",
            "offset" to (page * pageSize).toString(),
            "limit" to pageSize.toString()
        )
        // Strip characters that would break the PostgREST "or" filter syntax
        val s = search.trim().replace(Regex("[,()*]"), "")
        // Matches either email or full_name anywhere in the text, ignoring case.
        if (s.isNotEmpty()) p += "or" to "(email.ilike.*$s*,full_name.ilike.*$s*)"
        val r = api.select("profiles", p, count = true)
        val rows = api.json.decodeFromString(ListSerializer(AdminProfile.serializer()), r.body)
        // An empty page skips the roles request, because an empty in.() list has nothing to match.
        val roles = if (rows.isEmpty()) emptyList() else api.json.decodeFromString(ListSerializer(RoleRow.serializer()),
            api.select("user_roles", listOf("select" to "user_id,role",
                "user_id" to "in.(${rows.joinToString(",") { it.userId }})")).body)
        // A user with no user_roles row counts as "user", and if there are several rows the first
        // one wins.
        val users = rows.map { AdminUser(it, roles.firstOrNull { x -> x.userId == it.userId }?.role ?: "user") }
        // If no total is returned, the count falls back to the size of this page.
        return users to (r.total ?: users.size)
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
        api.invoke("admin-delete-user", buildJsonObject { put("user_id", userId) }, withAuth = true)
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
        api.select(table, filters + listOf("select" to "id", "limit" to "1"), count = true).total ?: 0

    suspend fun adminStats(): AdminStats = AdminStats(
        users = countRows("profiles", emptyList()),
        pendingUpgrades = countRows("upgrade_requests", listOf("status" to "eq.pending")),
        pendingSignals = countRows("signals", listOf("status" to "eq.pending")),
        signalsToday = countRows("signals", listOf("created_at" to "gte.${isoNowMinus(86_400_000)}")),
        openTickets = countRows("support_tickets", listOf("status" to "eq.open")),
        unread = countRows("notifications", listOf("is_read" to "eq.false")),
    )

    suspend fun allSettings(): Map<String, JsonElement> {
        val rows = api.json.decodeFromString(ListSerializer(SettingRow.serializer()),
            api.select("system_settings", listOf("select" to "key,value", "limit" to "200")).body)
        // Settings with a null value are dropped, only the first 200 rows are read, and if a key
        // repeats the last row wins.
        return rows.mapNotNull { r -> r.value?.let { r.key to it } }.toMap()
    }

}
