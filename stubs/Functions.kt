/*
 * Stands in for the Supabase Edge Functions (/functions/v1/{name}) the app calls, for tests and
 * local runs. They work on the same tables; what would command an exchange or the signal engine
 * answers from the stored settings and prices.
 */
package stubs

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.put
import java.time.Duration
import java.time.Instant
import java.util.Base64
import java.util.UUID

/**
 * Dispatches each /functions/v1 call by name over the shared in-memory tables. A bearer token must
 * map to an unexpired user or equal the anon key. With the anon key, only the sign-in gate and the
 * attempt record answer; every other name gives 401. The lockout counts an email's failed attempts
 * from the last 15 minutes, and any success resets the count. After four failures, a fifth record
 * leaves 0 attempts and reports the account locked, and the gate then refuses sign-in. The
 * admin-only names check the caller's role first. Signals are closed by comparing stored prices
 * with take profit and stop loss. Any exchange with a stored key reports zero equity.
 */
private const val MAX_FAILURES = 5
private const val LOCK_MINUTES = 15L
private val EXCHANGES = listOf("bybit", "binance", "okx", "bitget", "gateio", "mexc")
private val PAID_PLANS = setOf("pro", "enterprise", "commodities", "predator")

internal fun Backend.function(req: Req, name: String): Reply {
    val body = req.body as? JsonObject ?: JsonObject(emptyMap())
    val token = req.bearer()
    val user = userOf(token)
    if (user == null && token != Backend.ANON_KEY) return err(401, "Invalid JWT", "msg")
    // Only the sign-in gate and the attempt record run before sign-in.
    if (name == "check-login-gate") {
        val email = body.str("email").orEmpty()
        if (failures(email) >= MAX_FAILURES) return ok("allowed" to false, "blocked" to true,
            "message" to "Too many failed sign-in attempts. Try again in $LOCK_MINUTES minutes.")
        return ok("allowed" to true, "blocked" to false, "attempt_token" to UUID.randomUUID().toString())
    }
    if (name == "record-login-attempt") {
        val email = body.str("email").orEmpty()
        val success = (body["success"] as? JsonPrimitive)?.booleanOrNull == true
        table("login_attempts") += withDefaults("login_attempts", mutableMapOf("email" to JsonPrimitive(email.lowercase()),
            "success" to JsonPrimitive(success), "attempt_token" to (body["attempt_token"] ?: JsonNull)))
        if (success) return ok("blocked" to false)
        val left = MAX_FAILURES - failures(email)
        return if (left <= 0) ok("blocked" to true, "message" to "Too many failed sign-in attempts. Your account is locked for $LOCK_MINUTES minutes.")
        else ok("blocked" to false, "message" to "Invalid email or password. $left attempt(s) left.")
    }
    if (user == null) return err(401, "Unauthorized", "error")
    val admin = roleOf(user.id) == "admin"
    fun adminOnly() = err(403, "Admin access required", "error")
    return when (name) {
        "admin-broadcast" -> {
            if (!admin) return adminOnly()
            val title = body.str("title").orEmpty(); val text = body.str("body").orEmpty()
            if (title.isBlank() || text.isBlank()) return err(400, "Title and body are required", "error")
            val ids = table("profiles").mapNotNull { it.str("user_id") }.distinct()
            ids.forEach { notify(it, "broadcast", title, text) }
            ok("success" to true, "sent" to ids.size)
        }
        "admin-delete-user" -> {
            if (!admin) return adminOnly()
            val id = body.str("user_id") ?: return err(400, "user_id is required", "error")
            if (users.none { it.id == id }) return err(404, "User not found", "error")
            deleteUser(id)
            ok("success" to true)
        }
        "delete-my-account" -> { deleteUser(user.id); ok("success" to true) }
        "get-client-referrals" -> {
            if (roleOf(user.id) != "client") return err(403, "Client access required", "error")
            val profile = table("profiles").firstOrNull { it.str("user_id") == user.id }
            val code = table("trial_codes").firstOrNull { it.str("client_id") == user.id }
            val referred = code?.str("code")?.let { c -> table("profiles").filter { it.str("trial_code_used") == c } }.orEmpty()
            val paid = referred.count { it.str("plan") in PAID_PLANS }
            Reply(200, buildJsonObject {
                put("client_name", profile?.get("full_name") ?: JsonNull)
                put("trial_code", code?.let { c -> JsonObject(listOf("code", "plan_type", "is_active", "usage_count").associateWith { c[it] ?: JsonNull }) } ?: JsonNull)
                put("users", JsonArray(referred.map { p ->
                    buildJsonObject {
                        put("id", p["user_id"]!!)
                        listOf("full_name", "email", "plan", "created_at", "trial_ends_at").forEach { put(it, p[it] ?: JsonNull) }
                        put("is_paid", p.str("plan") in PAID_PLANS)
                    }
                }))
                put("stats", buildJsonObject { put("total", referred.size); put("paid", paid); put("free", referred.size - paid) })
            })
        }
        "trade-credentials" -> {
            val ex = body.str("exchange").orEmpty()
            if (ex !in EXCHANGES) return ok("ok" to false, "error" to "Unsupported exchange: $ex")
            val row = tradingRow(user.id)
            when (body.str("action")) {
                "save" -> {
                    val key = body.str("api_key").orEmpty(); val secret = body.str("api_secret").orEmpty()
                    if (key.isBlank() || secret.isBlank()) return ok("ok" to false, "error" to "API key and secret are required")
                    if (ex in setOf("okx", "bitget") && body.str("passphrase").isNullOrBlank()) return ok("ok" to false, "error" to "Passphrase is required for $ex")
                    row["${ex}_api_key_encrypted"] = JsonPrimitive(seal(key))
                    row["${ex}_api_secret_encrypted"] = JsonPrimitive(seal(secret))
                    row["${ex}_passphrase_encrypted"] = body.str("passphrase")?.let { JsonPrimitive(seal(it)) } ?: JsonNull
                    row["${ex}_testnet"] = body["testnet"] ?: JsonPrimitive(false)
                    Reply(200, buildJsonObject { put("ok", true); put("equity", balance(row, ex)["equity"]!!) })
                }
                "delete" -> {
                    listOf("api_key", "api_secret", "passphrase").forEach { row["${ex}_${it}_encrypted"] = JsonNull }
                    ok("ok" to true)
                }
                else -> err(400, "Unknown action", "error")
            }
        }
        "trade-engine" -> {
            val row = tradingRow(user.id)
            when (body.str("action")) {
                "get_all_balances" -> {
                    val each = EXCHANGES.filter { hasKey(row, it) }.associateWith { balance(row, it) }
                    Reply(200, buildJsonObject {
                        put("total", each.values.sumOf { (it["equity"] as JsonPrimitive).doubleOrNull ?: 0.0 })
                        put("exchanges", JsonObject(each))
                    })
                }
                "get_live_balance" -> Reply(200, balance(row, "bybit"))
                "get_exchange_balance" -> Reply(200, balance(row, body.str("exchange").orEmpty()))
                else -> err(400, "Unknown action", "error")
            }
        }
        "unified-signal-engine" -> {
            val closed = resolvePendingSignals()
            table("engine_runs") += withDefaults("engine_runs", mutableMapOf("engine" to JsonPrimitive("unified-signal-engine"),
                "trigger" to JsonPrimitive("manual"), "generated" to JsonPrimitive(0), "closed" to JsonPrimitive(closed), "started_at" to JsonPrimitive(now())))
            ok("success" to true, "signals_generated" to 0, "signals_closed" to closed)
        }
        "notify-admin-upgrade-request" -> {
            val request = table("upgrade_requests").filter { it.str("user_id") == user.id && it.str("status") == "pending" }
                .maxByOrNull { it.str("submitted_at").orEmpty() }
            val plan = table("subscription_plans").firstOrNull { request != null && it["id"] == request["plan_id"] }?.str("name") ?: "a plan"
            val admins = table("user_roles").filter { it.str("role") == "admin" }.mapNotNull { it.str("user_id") }.distinct()
            admins.forEach { id ->
                notify(id, "upgrade_request", "New upgrade request", "${user.email} requested $plan.")
                users.firstOrNull { it.id == id }?.let { mails += "upgrade-request:${it.email}" }
            }
            ok("success" to true, "notified" to admins.size)
        }
        "send-upgrade-approval-notification" -> {
            if (!admin) return adminOnly()
            val email = body.str("email").orEmpty()
            val target = userId(email) ?: return err(404, "User not found", "error")
            notify(target, "upgrade", "Upgrade approved",
                "Hi ${body.str("full_name") ?: "User"}, your ${body.str("plan_name") ?: "Premium"} plan is now active.")
            mails += "upgrade-approved:$email"
            ok("success" to true)
        }
        else -> Reply(404, buildJsonObject { put("code", "NOT_FOUND"); put("message", "Requested function was not found") })
    }
}

/** Failed attempts for the email within the lock window since its last success. */
private fun Backend.failures(email: String): Int {
    val since = Instant.now().minus(Duration.ofMinutes(LOCK_MINUTES))
    var n = 0
    for (r in table("login_attempts").filter { it.str("email").equals(email, true) }.sortedBy { it.str("created_at") }) {
        if (instant(r.str("created_at"))?.isBefore(since) != false) continue
        if (r.str("success") == "true") n = 0 else n++
    }
    return n
}

private fun Backend.notify(userId: String, type: String, title: String, text: String) {
    table("notifications") += withDefaults("notifications", mutableMapOf("user_id" to JsonPrimitive(userId),
        "type" to JsonPrimitive(type), "title" to JsonPrimitive(title), "body" to JsonPrimitive(text)))
}

/** Removes the auth user, its tokens and every row that carries its user_id. */
private fun Backend.deleteUser(id: String) {
    users.removeIf { it.id == id }
    accessTokens.values.removeIf { it.first == id }
    refreshTokens.values.removeIf { it == id }
    tables.values.forEach { rows -> rows.removeIf { it.str("user_id") == id } }
}

private fun Backend.tradingRow(userId: String): Row = table("user_trading_settings").firstOrNull { it.str("user_id") == userId }
    ?: withDefaults("user_trading_settings", mutableMapOf("user_id" to JsonPrimitive(userId))).also { table("user_trading_settings") += it }

private fun hasKey(row: Row, ex: String) = !row.str("${ex}_api_key_encrypted").isNullOrBlank()

/** No exchange is reached from here: a connected exchange reports an empty account. */
private fun balance(row: Row, ex: String): JsonObject =
    if (hasKey(row, ex)) buildJsonObject { put("equity", 0.0); put("available", 0.0) }
    else buildJsonObject { put("error", "No API key connected for $ex") }

private fun seal(secret: String) = "enc:" + Base64.getEncoder().encodeToString(secret.toByteArray())

/**
 * Closes live pending signals against the stored prices: take profit or stop loss reached, or
 * expired after 48 hours. Returns how many were closed.
 */
private fun Backend.resolvePendingSignals(): Int {
    var closed = 0
    val cutoff = Instant.now().minus(Duration.ofHours(48))
    for (s in table("signals").filter { it.str("status") == "pending" && it.str("expired") != "true" && it["deleted_at"].let { d -> d == null || d == JsonNull } }) {
        val price = prices[s.str("symbol")]
        val entry = s.num("entry_price"); val tp = s.num("take_profit"); val sl = s.num("stop_loss")
        val long = s.str("direction").equals("LONG", true)
        val reason = when {
            price != null && (if (long) price >= tp else price <= tp) -> "take_profit"
            price != null && (if (long) price <= sl else price >= sl) -> "stop_loss"
            instant(s.str("created_at"))?.isBefore(cutoff) == true -> "expired"
            else -> continue
        }
        val exit = if (reason == "take_profit") tp else if (reason == "stop_loss") sl else price ?: entry
        val minutes = instant(s.str("created_at"))?.let { Duration.between(it, Instant.now()).toMinutes() } ?: 0L
        s["status"] = JsonPrimitive(when (reason) { "take_profit" -> "successful"; "stop_loss" -> "unsuccessful"; else -> "expired" })
        s["expired"] = JsonPrimitive(reason == "expired")
        s["hit_at"] = JsonPrimitive(now()); s["close_reason"] = JsonPrimitive(reason)
        s["duration_minutes"] = JsonPrimitive(minutes.toDouble())
        s["pnl_percent"] = JsonPrimitive(if (entry > 0) (if (long) exit - entry else entry - exit) / entry * 100 else 0.0)
        closed++
    }
    return closed
}

private fun Map<String, JsonElement>.num(key: String) = (this[key] as? JsonPrimitive)?.doubleOrNull ?: 0.0

private fun ok(vararg pairs: Pair<String, Any?>) = Reply(200, JsonObject(pairs.associate { (k, v) -> k to toJson(v) }))
