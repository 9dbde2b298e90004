/*
 * Reads and writes account, settings, plan and signal data through SupabaseApi, building
 * PostgREST-style filter pairs and decoding each JSON body with the api's own Json instance.
 * Single-row reads decode a list and take its first element, so a missing row yields null rather
 * than an error. analyticsSignals walks the signals table page by page, while the settings reads
 * interpret loosely typed JSON values.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.data

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.put

class SpotixRepository(private val api: SupabaseApi) {
    // Signals for the analytics screens, read from the live pool in pages of 1000
    // (capped at 20,000 rows), newest first.
    suspend fun analyticsSignals(sinceMillis: Long?): List<Signal> {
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
            params.add("select" to "id,symbol,direction,entry_price,take_profit,stop_loss," +
                "confidence,engines,engine,signal_type,technical_indicators," +
                "status,created_at,hit_at,duration_minutes,timeframe,exchange," +
                "leverage,pnl_percent,close_reason,trailing_sl,breakeven_moved," +
                "expired,deleted_at")
            // Graded signals plus pending ones, skipping expired rows.
            params.add("status" to "in.(pending,successful,unsuccessful)")
            params.add("or" to "(expired.is.null,expired.eq.false)")
            // A null sinceMillis puts no lower bound on created_at.
            if (sinceMillis != null) params.add("created_at" to "gte.${isoNowMinus(sinceMillis)}")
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
}
