/*
 * Defines deep-link redirects for sign-in and password reset, and recognizes incoming recovery
 * links. SupabaseApi is the app's Supabase client; its base URL, key and klines host come from the
 * shipped assets/spotix.properties, each overridable by the system property spotix.<name>.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.data

import android.content.Context
import android.net.Uri
import io.ktor.client.HttpClient
import io.ktor.client.engine.android.Android
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.util.Properties

/** Redirect used by auth flows. */
const val AUTH_REDIRECT = "spotix://auth"

/** Redirect used by password reset. */
const val RESET_REDIRECT = "spotix://reset-password"

/**
 * Matches the reset host, any path containing reset-password, or a fragment containing
 * type=recovery.
 */
fun Uri.isRecoveryLink(): Boolean =
    host == "reset-password" || path?.contains("reset-password") == true ||
        fragment?.contains("type=recovery") == true

/**
 * Slim Supabase REST + Auth client over Ktor (PostgREST, GoTrue, Edge Functions).
 * Session is persisted and auto-refreshed.
 */
class SupabaseApi(context: Context) {

    private val settings = Properties().apply {
        runCatching { context.assets.open("spotix.properties").use { load(it) } }
    }

    private fun setting(name: String): String = System.getProperty("spotix.$name") ?: settings.getProperty(name, "")

    private val baseUrl = setting("supabaseUrl").trimEnd(*charArrayOf())
    private val anonKey = setting("supabaseKey")
    private val klinesUrl = setting("klinesUrl")

    fun isConfigured(): Boolean = baseUrl.isNotBlank() && anonKey.isNotBlank()

    val json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
        coerceInputValues = true
        isLenient = true
    }

    private val client = HttpClient(Android) {
        install(ContentNegotiation) { json(json) }
        install(HttpTimeout) {
            requestTimeoutMillis = 30_000
            connectTimeoutMillis = 15_000
        }
        expectSuccess = false
    }

    private val prefs = context.getSharedPreferences("spotix_session", Context.MODE_PRIVATE)
    private val refreshMutex = Mutex()

    private val _session = MutableStateFlow(loadSession())
    val session: StateFlow<Session?> = _session.asStateFlow()

    private fun loadSession(): Session? {
        val raw = prefs.getString("session", null) ?: return null
        return try {
            json.decodeFromString(Session.serializer(), raw)
        } catch (e: Exception) {
            null
        }
    }

    private fun saveSession(session: Session?) {
        val normalized = session?.let { s ->
            if (s.expiresAt == null && s.expiresIn != null) {
                s.copy(expiresAt = System.currentTimeMillis() / 1000 + s.expiresIn)
            } else s
        }
        prefs.edit().apply {
            if (normalized == null) remove("session")
            else putString("session", json.encodeToString(Session.serializer(), normalized))
        }.apply()
        _session.value = normalized
    }

    private fun HttpRequestBuilder.baseHeaders(token: String?) {
        header("apikey", anonKey)
        header(HttpHeaders.Authorization, "Bearer ${token ?: anonKey}")
    }

    private suspend fun errorMessage(response: HttpResponse): String {
        val body = runCatching { response.bodyAsText() }.getOrDefault("")
        return errorMessage(body, response.status.value)
    }

    private fun errorMessage(body: String, status: Int): String {
        val obj = runCatching { json.parseToJsonElement(body) as? JsonObject }.getOrNull()
        if (obj != null) {
            for (key in listOf("error_description", "msg", "message", "error")) {
                val value = obj[key] ?: continue
                runCatching { value.jsonPrimitive.content }.getOrNull()?.let { return it }
            }
        }
        return "Request failed ($status)"
    }

    // region Auth

    suspend fun signIn(email: String, password: String): Session {
        val response = client.post("$baseUrl/auth/v1/token") {
            parameter("grant_type", "password")
            baseHeaders(null)
            contentType(ContentType.Application.Json)
            setBody(buildJsonObject {
                put("email", email)
                put("password", password)
            })
        }
        if (!response.status.isSuccess()) throw ApiException(errorMessage(response))
        val session = json.decodeFromString(Session.serializer(), response.bodyAsText())
        saveSession(session)
        return session
    }

    /** Signs up. Returns (userId, accessToken); either may be null. */
    suspend fun signUp(email: String, password: String, metadata: JsonObject): Pair<String?, String?> {
        val response = client.post("$baseUrl/auth/v1/signup") {
            parameter("redirect_to", AUTH_REDIRECT)
            baseHeaders(null)
            contentType(ContentType.Application.Json)
            setBody(buildJsonObject {
                put("email", email)
                put("password", password)
                put("data", metadata)
            })
        }
        val body = response.bodyAsText()
        if (!response.status.isSuccess()) throw ApiException(errorMessage(body, response.status.value))
        val obj = runCatching { json.parseToJsonElement(body) as? JsonObject }.getOrNull()
        val accessToken = runCatching { obj?.get("access_token")?.jsonPrimitive?.content }.getOrNull()
        val user = (obj?.get("user") as? JsonObject) ?: obj
        val userId = runCatching { user?.get("")?.jsonPrimitive?.content }.getOrNull()
        return userId to accessToken
    }

    suspend fun sendPasswordReset(email: String) {
        val response = client.post("$baseUrl/auth/v1/recover") {
            parameter("redirect_to", RESET_REDIRECT)
            baseHeaders(null)
            contentType(ContentType.Application.Json)
            setBody(buildJsonObject { put("email", email) })
        }
        if (!response.status.isSuccess()) throw ApiException(errorMessage(response))
    }

    /** Parses `key=value` params from a URL fragment or query string. */
    private fun parseParams(raw: String?): Map<String, String> =
        raw?.split(*charArrayOf())?.mapNotNull { pair ->
            val index = pair.indexOf('=')
            if (index > 0) Uri.decode(pair.substring(0, index)) to Uri.decode(pair.substring(index + 1))
            else null
        }?.toMap() ?: emptyMap()

    /**
     * Processes an incoming auth redirect. Stores the issued session when access and
     * refresh tokens are present. Returns the auth `type` param.
     */
    suspend fun handleAuthRedirect(uri: Uri): String? {
        // Params come from the fragment, or from the query when the fragment has none.
        val params = parseParams(uri.fragment).ifEmpty { parseParams(uri.query) }
        params["error_description"]?.let { throw ApiException(it) }
        params["error"]?.let { throw ApiException(it) }

        val accessToken = params["access_token"] ?: return params["type"]
        val refreshToken = params["refresh_token"] ?: return params["type"]
        val expiresIn = params["expires_in"]?.toLongOrNull()

        var user: AuthUser? = null
        runCatching {
            val response = client.get("$baseUrl/auth/v1/user") {
                baseHeaders(accessToken)
            }
            if (response.status.isSuccess()) {
                user = json.decodeFromString(AuthUser.serializer(), response.bodyAsText())
            }
        }

        saveSession(
            Session(
                accessToken = accessToken,
                refreshToken = refreshToken,
                expiresAt = expiresIn?.let { System.currentTimeMillis() / 1000 + it },
                expiresIn = expiresIn,
                user = user,
            )
        )
        return params["type"]
    }

    /** Sets a new password for the currently-authenticated session. */
    suspend fun updatePassword(newPassword: String) {
        val token = accessToken() ?: throw ApiException("Session expired. Please request a new reset link.")
        val response = client.put("$baseUrl/auth/v1/user") {
            baseHeaders(token)
            contentType(ContentType.Application.Json)
            setBody(buildJsonObject { put("password", newPassword) })
        }
        if (!response.status.isSuccess()) throw ApiException(errorMessage(response))
    }

    suspend fun signOut() {
        val token = _session.value?.accessToken
        saveSession(null)
        if (token == null) return
        runCatching {
            client.post("$baseUrl/auth/v1/logout") { baseHeaders(token) }
        }
    }

    fun clearLocalSession() = saveSession(null)

    /** Returns a valid access token, refreshing it if it is about to expire. */
    suspend fun accessToken(): String? {
        return refreshMutex.withLock {
            val s = _session.value ?: return@withLock null
            val now = System.currentTimeMillis() / 1000
            if ((s.expiresAt ?: 0) - now > 60) return@withLock s.accessToken

            val response = client.post("$baseUrl/auth/v1/token") {
                parameter("grant_type", "refresh_token")
                baseHeaders(null)
                contentType(ContentType.Application.Json)
                setBody(buildJsonObject { put("refresh_token", s.refreshToken) })
            }
            if (!response.status.isSuccess()) {
                if (response.status.value in 400..499) {
                    saveSession(null)
                    null
                } else s.accessToken
            } else {
                val fresh = json.decodeFromString(Session.serializer(), response.bodyAsText())
                saveSession(fresh)
                fresh.accessToken
            }
        }
    }

    // endregion

    // region PostgREST

    data class Page(val body: String, val total: Int?)

    /**
     * Raw select. `params` are PostgREST query params (e.g. "select" to "id,name").
     * Returns the raw body plus the total from the Content-Range header, if any.
     */
    suspend fun select(
        table: String,
        params: List<Pair<String, String>>,
        countExact: Boolean = false,
        tokenOverride: String? = null,
    ): Page {
        val token = tokenOverride ?: accessToken()
        val response = client.get("$baseUrl/rest/v1/$table") {
            baseHeaders(token)
            for ((k, v) in params) parameter(k, v)
            if (countExact) header("Prefer", "count=exact")
        }
        if (response.status.value == 401) {
            saveSession(null)
            throw ApiException("Session expired. Please sign in again.")
        }
        if (!response.status.isSuccess()) throw ApiException(errorMessage(response))
        val range = response.headers["Content-Range"]
        val count = range?.substringAfter('/')?.toIntOrNull()
        return Page(response.bodyAsText(), count)
    }

    suspend fun insert(table: String, body: JsonObject) {
        val token = accessToken()
        val response = client.post("$baseUrl/rest/v1/$table") {
            baseHeaders(token)
            header("Prefer", "return=minimal")
            contentType(ContentType.Application.Json)
            setBody(body)
        }
        if (!response.status.isSuccess()) throw ApiException(errorMessage(response))
    }

    /** `filters` are PostgREST query params. */
    suspend fun update(
        table: String,
        filters: List<Pair<String, String>>,
        body: JsonObject,
        tokenOverride: String? = null,
    ) {
        val token = tokenOverride ?: accessToken()
        val response = client.patch("$baseUrl/rest/v1/$table") {
            baseHeaders(token)
            for ((k, v) in filters) parameter(k, v)
            header("Prefer", "return=minimal")
            contentType(ContentType.Application.Json)
            setBody(body)
        }
        if (!response.status.isSuccess()) throw ApiException(errorMessage(response))
    }

    suspend fun deleteRows(table: String, filters: List<Pair<String, String>>) {
        val token = accessToken()
        val response = client.delete("$baseUrl/rest/v1/$table") {
            baseHeaders(token)
            for ((k, v) in filters) parameter(k, v)
        }
        if (!response.status.isSuccess()) throw ApiException(errorMessage(response))
    }

    /**
     * Fetches recent closes + volumes for a Binance spot pair from the klines host.
     * Returns null on any failure or when fewer than 25 bars are available.
     */
    suspend fun binanceKlines(symbol: String, limit: Int = 50): Pair<List<Double>, List<Double>>? {
        val response = client.get("$klinesUrl/api/v3/klines") {
            parameter("symbol", symbol)
            parameter("interval", "")
            parameter("limit", limit.toString())
        }
        if (!response.status.isSuccess()) return null
        val rows = runCatching { json.parseToJsonElement(response.bodyAsText()) as? JsonArray }
            .getOrNull() ?: return null
        val closes = ArrayList<Double>()
        val volumes = ArrayList<Double>()
        for (row in rows) {
            val fields = row as? JsonArray ?: continue
            val close = fields.getOrNull(4)?.let { runCatching { it.jsonPrimitive.double }.getOrNull() } ?: continue
            val vol = fields.getOrNull(5)?.let { runCatching { it.jsonPrimitive.double }.getOrNull() } ?: 0.0
            closes.add(close)
            volumes.add(vol)
        }
        if (closes.size < 25) return null
        return closes to volumes
    }

    /** Invokes a Supabase Edge Function. Returns the raw body. */
    suspend fun invoke(
        name: String,
        body: JsonObject = JsonObject(emptyMap()),
        tokenOverride: String? = null,
        strict: Boolean = false,
    ): String {
        val token = tokenOverride ?: accessToken()
        val response = client.post("$baseUrl/functions/v1/$name") {
            baseHeaders(token)
            contentType(ContentType.Application.Json)
            setBody(body)
        }
        val text = response.bodyAsText()
        if (!response.status.isSuccess()) {
            if (strict || text.isBlank()) throw ApiException(errorMessage(text, response.status.value))
        }
        return text
    }

    // endregion
}
