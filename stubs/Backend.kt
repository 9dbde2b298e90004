/*
 * Stands in for the Supabase project (and Binance's klines) for tests and local runs: one JDK
 * HttpServer on 127.0.0.1 over in-memory tables loaded fresh from seed.json at every start.
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.UUID
import java.util.concurrent.Executors

typealias Row = MutableMap<String, JsonElement>

/** A GoTrue user: the stand-in's auth.users row. */
class AuthUserRec(val id: String, var email: String, var password: String, val metadata: JsonObject, val createdAt: String)

/** An answer: status, JSON body (null = none) and extra headers. */
class Reply(val status: Int, val body: JsonElement? = null, val headers: Map<String, String> = emptyMap())

/** One parsed request, as the route handlers see it. */
class Req(val method: String, val path: String, val query: List<Pair<String, String>>, val headers: Map<String, String>, val body: JsonElement?) {
    fun param(name: String) = query.firstOrNull { it.first == name }?.second
    fun bearer() = headers["authorization"]?.removePrefix("Bearer ")?.trim()
}

class Backend private constructor(seed: JsonObject) {
    private lateinit var server: HttpServer
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    /** Tables by name; rows are mutable, so a test may change them directly (e.g. set a plan). */
    val tables = LinkedHashMap<String, MutableList<Row>>()
    /** Latest price per symbol that /api/v3/klines ends its candles at. */
    val prices = LinkedHashMap<String, Double>()
    /** Mails the stand-in "sent", as "kind:email" (recover, upgrade-approved, ...). */
    val mails = mutableListOf<String>()
    internal val users = mutableListOf<AuthUserRec>()
    internal val accessTokens = HashMap<String, Pair<String, Long>>() // token -> (user id, expires at s)
    internal val refreshTokens = HashMap<String, String>() // token -> user id
    internal val defaults = HashMap<String, JsonObject>()
    internal val unique = HashMap<String, List<String>>()

    init {
        seed["defaults"]?.jsonObject?.forEach { (t, v) -> defaults[t] = v.jsonObject }
        seed["unique"]?.jsonObject?.forEach { (t, v) -> unique[t] = (v as JsonArray).map { it.jsonPrimitive.content } }
        seed["prices"]?.jsonObject?.forEach { (s, v) -> prices[s] = v.jsonPrimitive.content.toDouble() }
        (seed["users"] as JsonArray?)?.forEach { u ->
            val o = u.jsonObject
            users += AuthUserRec(o.str("id")!!, o.str("email")!!, o.str("password")!!,
                o["user_metadata"]?.jsonObject ?: JsonObject(emptyMap()), relTime(o.str("created_at") ?: "now"))
        }
        seed["tables"]!!.jsonObject.forEach { (t, rows) ->
            tables[t] = (rows as JsonArray).map { withDefaults(t, it.jsonObject.mapValues { (_, v) -> relTime(v) }.toMutableMap()) }.toMutableList()
        }
    }

    fun table(name: String): MutableList<Row> = tables[name] ?: error("no table $name")

    /** The seeded or signed-up user id of an email. */
    fun userId(email: String): String? = users.firstOrNull { it.email.equals(email, true) }?.id

    /** Sets columns on the rows of [table] whose [where] column equals the given value. */
    fun set(table: String, where: Pair<String, Any?>, vararg values: Pair<String, Any?>) {
        table(table).filter { it[where.first] == toJson(where.second) }.forEach { r -> values.forEach { (k, v) -> r[k] = toJson(v) } }
    }

    fun stop() = server.stop(0)

    /** Fills the table's column defaults (as the database would), then id and created_at. */
    internal fun withDefaults(table: String, row: Row): Row {
        defaults[table]?.forEach { (k, v) -> if (k !in row) row[k] = relTime(v) }
        if ("id" !in row) row["id"] = JsonPrimitive(UUID.randomUUID().toString())
        if ("created_at" !in row) row["created_at"] = JsonPrimitive(now())
        return row
    }

    internal fun userOf(token: String?): AuthUserRec? {
        val (id, exp) = accessTokens[token ?: return null] ?: return null
        if (exp < Instant.now().epochSecond) return null
        return users.firstOrNull { it.id == id }
    }

    internal fun roleOf(userId: String): String? = table("user_roles").filter { it.str("user_id") == userId }.map { it.str("role") }
        .let { r -> if ("admin" in r) "admin" else if ("client" in r) "client" else r.firstOrNull() }

    private fun handle(ex: HttpExchange) {
        val reply = try {
            val raw = ex.requestURI.rawQuery.orEmpty()
            val query = raw.split('&').filter { it.isNotEmpty() }.map { p ->
                val i = p.indexOf('=')
                if (i < 0) dec(p) to "" else dec(p.substring(0, i)) to dec(p.substring(i + 1))
            }
            val text = ex.requestBody.readBytes().decodeToString()
            val headers = ex.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }
            val body = if (text.isBlank()) null else Json.parseToJsonElement(text)
            val req = Req(ex.requestMethod.uppercase(), ex.requestURI.path, query, headers, body)
            synchronized(this) { route(req) }
        } catch (e: Exception) {
            Reply(400, buildJsonObject { put("message", e.message ?: e.toString()) })
        }
        reply.headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
        val bytes = reply.body?.toString()?.toByteArray()
        if (bytes != null) ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(reply.status, bytes?.size?.toLong()?.takeIf { it > 0 } ?: -1)
        ex.responseBody.use { out -> bytes?.let { out.write(it) } }
    }

    private fun route(req: Req): Reply {
        if (req.path == "/api/v3/klines") return klines(req)
        val parts = req.path.trim('/').split('/')
        if (parts.size < 3 || parts[1] != "v1") return Reply(404, buildJsonObject { put("message", "Not found") })
        if (req.headers["apikey"] != ANON_KEY) return Reply(401, buildJsonObject { put("message", "Invalid API key") })
        val name = parts.drop(2).joinToString("/")
        return when (parts[0]) {
            "rest" -> rest(req, name)
            "auth" -> auth(req, name)
            "functions" -> function(req, name)
            else -> Reply(404, buildJsonObject { put("message", "Not found") })
        }
    }

    companion object {
        /** The key the app must send as apikey (setting `spotix.supabaseKey`). */
        const val ANON_KEY = "spotix-local-anon-key"

        /** Starts on 127.0.0.1 at [port] (0 = a free one), with the seed loaded fresh. */
        fun start(port: Int = 0): Backend {
            allowPatch()
            val seed = Backend::class.java.getResourceAsStream("/seed.json")?.readBytes()?.decodeToString()
                ?: File("stubs/seed.json").readText()
            val b = Backend(Json.parseToJsonElement(seed).jsonObject)
            b.server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
            b.server.createContext("/") { b.handle(it) }
            b.server.executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-backend").apply { isDaemon = true } }
            b.server.start()
            return b
        }

        /**
         * Android's HttpURLConnection sends PATCH (the app's updates); the JDK's, which serves the
         * app under Robolectric, refuses the method name, so it is added to its list here.
         */
        private fun allowPatch() {
            val field = Class.forName("java.net.HttpURLConnection", true, null).getDeclaredField("methods")
            val unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe").apply { isAccessible = true }
            val unsafe = unsafeField.get(null)
            val u = unsafe.javaClass
            val base = u.getMethod("staticFieldBase", java.lang.reflect.Field::class.java).invoke(unsafe, field)
            val offset = u.getMethod("staticFieldOffset", java.lang.reflect.Field::class.java).invoke(unsafe, field) as Long
            @Suppress("UNCHECKED_CAST")
            val methods = u.getMethod("getObject", Any::class.java, Long::class.java).invoke(unsafe, base, offset) as Array<String>
            if ("PATCH" in methods) return
            u.getMethod("putObject", Any::class.java, Long::class.java, Any::class.java).invoke(unsafe, base, offset, methods + "PATCH")
        }
    }
}

internal fun now(): String = Instant.now().truncatedTo(ChronoUnit.MILLIS).toString()

/** "now", "now-3d", "now-2h30m", "now+48h" in the seed become timestamps relative to load time. */
internal fun relTime(v: JsonElement): JsonElement {
    val s = (v as? JsonPrimitive)?.takeIf { it.isString }?.content ?: return v
    return if (s.startsWith("now") && Regex("now([+-](\\d+[dhm])+)?").matches(s)) JsonPrimitive(relTime(s)) else v
}

internal fun relTime(s: String): String {
    if (s.length <= 3) return now()
    val sign = if (s[3] == '-') -1 else 1
    val minutes = Regex("(\\d+)([dhm])").findAll(s.substring(4)).sumOf { m ->
        m.groupValues[1].toLong() * when (m.groupValues[2]) { "d" -> 1440L; "h" -> 60L; else -> 1L }
    }
    return Instant.now().plusSeconds(sign * minutes * 60).truncatedTo(ChronoUnit.MILLIS).toString()
}

internal fun toJson(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    else -> JsonPrimitive(v.toString())
}

internal fun Map<String, JsonElement>.str(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull

internal fun err(status: Int, message: String, key: String = "message") = Reply(status, buildJsonObject { put(key, message) })

private fun dec(s: String) = URLDecoder.decode(s, Charsets.UTF_8)

/** Runs the stand-in on a port of its own (default 54321) until stopped. */
fun main(args: Array<String>) {
    val backend = Backend.start(args.firstOrNull()?.toInt() ?: 54321)
    println("Spotix stand-in backend at ${backend.url} (apikey ${Backend.ANON_KEY})")
    Thread.currentThread().join()
}
