/*
 * Stands in for Supabase's GoTrue (/auth/v1) for tests and local runs: password and refresh-token
 * sign-in, sign-up (adding the profile and role rows a database trigger would), recover, user, logout.
 */
package stubs

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.time.Instant
import java.util.UUID

private const val EXPIRES_IN = 3600L

internal fun Backend.auth(req: Req, name: String): Reply {
    val body = req.body as? JsonObject ?: JsonObject(emptyMap())
    return when ("${req.method} $name") {
        "POST token" -> when (req.param("grant_type")) {
            "password" -> {
                // Only email and password are matched here; GoTrue's password grant also accepts a
                // phone number, which this stub ignores.
                val user = users.firstOrNull { it.email.equals(body.str("email"), true) && it.password == body.str("password") }
                    ?: return invalidGrant("Invalid login credentials")
                Reply(200, session(user))
            }
            "refresh_token" -> {
                val id = refreshTokens.remove(body.str("refresh_token")) ?: return invalidGrant("Invalid Refresh Token: Refresh Token Not Found")
                val user = users.firstOrNull { it.id == id } ?: return invalidGrant("User not found")
                Reply(200, session(user))
            }
            else -> err(400, "unsupported_grant_type", "error")
        }
        "POST signup" -> {
            val email = body.str("email")?.trim().orEmpty()
            val password = body.str("password").orEmpty()
            if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) return err(400, "Unable to validate email address: invalid format", "msg")
            if (password.length < 6) return err(422, "Password should be at least 6 characters.", "msg")
            if (userId(email) != null) return err(422, "User already registered", "msg")
            val meta = body["data"] as? JsonObject ?: JsonObject(emptyMap())
            val user = AuthUserRec(UUID.randomUUID().toString(), email, password, meta, now())
            users += user
            table("profiles") += withDefaults("profiles", mutableMapOf(
                "user_id" to JsonPrimitive(user.id), "email" to JsonPrimitive(email),
                "full_name" to (meta["full_name"] ?: JsonPrimitive("")),
                "country_code" to toJson(meta.str("country_code")), "country_name" to toJson(meta.str("country_name")),
            ))
            table("user_roles") += withDefaults("user_roles", mutableMapOf("user_id" to JsonPrimitive(user.id), "role" to JsonPrimitive("user")))
            Reply(200, session(user))
        }
        "POST recover" -> {
            body.str("email")?.let { e -> if (userId(e) != null) mails += "recover:$e" }
            Reply(200, JsonObject(emptyMap()))
        }
        "GET user" -> userOf(req.bearer())?.let { Reply(200, userJson(it)) } ?: badJwt()
        "PUT user" -> {
            val user = userOf(req.bearer()) ?: return badJwt()
            body.str("password")?.let {
                if (it.length < 6) return err(422, "Password should be at least 6 characters.", "msg")
                user.password = it
            }
            body.str("email")?.let { user.email = it }
            Reply(200, userJson(user))
        }
        "POST logout" -> {
            val id = userOf(req.bearer())?.id ?: return badJwt()
            // Every session of the user ends whatever the scope query parameter asks, whereas
            // GoTrue's logout can also end only the current session or only the others.
            accessTokens.values.removeIf { it.first == id }
            refreshTokens.values.removeIf { it == id }
            Reply(204)
        }
        else -> err(404, "Not found", "msg")
    }
}

private fun Backend.session(user: AuthUserRec): JsonObject {
    // A random UUID kept in accessTokens takes the place of GoTrue's signed JWT, so no claims can
    // be decoded from it.
    val access = UUID.randomUUID().toString()
    val refresh = UUID.randomUUID().toString().replace("-", "").take(22)
    val expiresAt = Instant.now().epochSecond + EXPIRES_IN
    accessTokens[access] = user.id to expiresAt
    refreshTokens[refresh] = user.id
    return buildJsonObject {
        put("access_token", access); put("token_type", "bearer"); put("expires_in", EXPIRES_IN)
        put("expires_at", expiresAt); put("refresh_token", refresh); put("user", userJson(user))
    }
}

private fun userJson(user: AuthUserRec) = buildJsonObject {
    put("id", user.id); put("aud", "authenticated"); put("role", "authenticated"); put("email", user.email)
    put("email_confirmed_at", user.createdAt); put("created_at", user.createdAt)
    put("app_metadata", buildJsonObject { put("provider", "email") }); put("user_metadata", user.metadata)
}

private fun invalidGrant(text: String) = Reply(400, buildJsonObject { put("error", "invalid_grant"); put("error_description", text) })

private fun badJwt() = Reply(401, buildJsonObject { put("code", 401); put("error_code", "bad_jwt"); put("msg", "invalid JWT: unable to parse or verify signature") })
