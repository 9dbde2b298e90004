/*
 * Gives admin screens and trading features typed access to a SupabaseApi. Reads send table selects
 * with query pairs for columns, order, limit and eq filters, then decode the response body with
 * api.json as a list. Writes build a JsonObject and go to insert, update or deleteRows, keyed by
 * an eq filter. Edge functions are called through api.invoke with authorized = true, and their raw
 * response string is then parsed. The class keeps no state of its own between calls, so its
 * methods can run in any order.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.data

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.put

class SpotixRepository(
    private val api: SupabaseApi,
    initialSession: UserSession?,
) {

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
        api.json.decodeFromString(ClientReferrals.serializer(), api.invoke("get-client-referrals", authorized = true))

    // ---- Trading settings and signal scan ----
    suspend fun tradingSettings(userId: String): TradingSettings? {
        // The user_id filter plus limit 1 returns at most one row, so firstOrNull gives that row,
        // or null when the user has none yet.
        val rows = api.json.decodeFromString(
            ListSerializer(TradingSettings.serializer()),
            api.select(
                "user_trading_settings",
                listOf(
                    "select" to "demo_balance,starting_balance,live_auto_open_signals,auto_open_signals,bybit_api_key_encrypted,binance_api_key_encrypted,okx_api_key_encrypted,bitget_api_key_encrypted,gateio_api_key_encrypted,mexc_api_key_encrypted,binance_live_enabled,okx_live_enabled,bitget_live_enabled,gateio_live_enabled",
                    "user_id" to "eq.$userId", "limit" to "1",
                ),
            ).body,
        )
        return rows.firstOrNull()
    }
    suspend fun forceScan(): Int {
        val resp = api.invoke("unified-signal-engine", authorized = true)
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
                api.invoke("trade-engine", body, authorized = true),
            )
        } catch (e: Exception) {
            BalanceResult(error = e.message ?: "Balance unavailable")
        }
    }

}
