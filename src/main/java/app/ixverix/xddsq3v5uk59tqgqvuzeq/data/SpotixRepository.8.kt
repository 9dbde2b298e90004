/*
 * Wraps SupabaseApi calls in typed operations for balances, exchange credentials, trading
 * settings, signals, notifications, support requests, live prices and account deletion. Server
 * functions are reached through api.invoke with a JSON body whose action field picks the
 * operation. Table rows are read, patched, inserted and removed through api.select, update, insert
 * and deleteRows, using column-to-operator pairs such as user_id to eq.value. Responses that carry
 * data are decoded with api.json and the model serializers, while most write methods discard the
 * response. The class keeps no state besides the api reference, so calls need no particular order.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.data

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class SpotixRepository(private val api: SupabaseApi) {

    // ─────────────────────── FUTURES ───────────────────────

    /** All balances in one call. */
    suspend fun allBalances(): AllBalances =
        api.json.decodeFromString(
            AllBalances.serializer(),
            api.invoke("trade-engine", buildJsonObject { put("action", "get_all_balances") }, auth = true),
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
            api.invoke("trade-credentials", body, auth = true),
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
        }, auth = true)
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
            "select" to "id,symbol,direction,entry_price,take_profit,stop_loss,confidence,engines,engine,signal_type,technical_indicators,status,created_at,hit_at,duration_minutes,timeframe,exchange,leverage,pnl_percent,close_reason,trailing_sl,breakeven_moved,expired,deleted_at",
            "created_at" to "gt.$sinceIso",
            "order" to "created_at.desc",
            "limit" to "20",
        )).body)

    // ─────────────────────── NOTIFICATIONS + SUPPORT ───────────────────────

    suspend fun notifications(userId: String): List<AppNotification> {
        // Only the newest 100 rows are fetched, ordered by created_at descending, so older
        // notifications are not returned.
        val sel = "id,user_id,type,title,body,signal_id,is_read,created_at"
        return api.json.decodeFromString(
            ListSerializer(AppNotification.serializer()),
            api.select("notifications", listOf(
                "select" to sel, "user_id" to "eq.$userId",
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

    /**
     * This expression body returns whatever deleteRows returns, unlike the update-based methods
     * above, which return Unit.
     */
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
        api.invoke("delete-my-account", auth = true)
        // This runs only after invoke returns normally, so if the deletion call throws, the local
        // session is kept.
        api.clearLocalSession()
    }
}
