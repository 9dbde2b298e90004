/*
 * Reads and writes plan-upgrade requests through a SupabaseApi, for both the requesting user and
 * an admin. A user submits a request row carrying a transaction hash. An admin lists recent
 * requests paired with their requesters' profiles, then approves one. Approval marks the row
 * approved and, when the plan name maps to a known tier, writes that tier onto the user's profile.
 * Notifications are api.invoke calls wrapped in runCatching, so their failures are swallowed.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.data

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class SpotixRepository(private val api: SupabaseApi) {

    /**
     * Latest pending or rejected upgrade request for the given user.
     * Approved requests are not returned.
     */
    suspend fun myUpgradeRequest(userId: String): UpgradeRequest? {
        // The query filters to this user's pending or rejected rows, newest submitted_at first,
        // keeps one row and embeds the plan's name and price.
        val resp = api.select(
            "upgrade_requests",
            listOf(
                "select" to "*,subscription_plans(name,price)",
                "user_id" to "eq.$userId",
                "status" to "in.(pending,rejected)",
                "order" to "submitted_at.desc",
                "limit" to "1",
            ),
        )
        // An empty result list yields null.
        return api.json.decodeFromString(ListSerializer(UpgradeRequest.serializer()), resp.body).firstOrNull()
    }

    @Throws(ApiException::class)
    suspend fun submitUpgrade(userId: String, plan: SubscriptionPlan, txHash: String, email: String, name: String) {
        // Exceptions from this insert are not caught, so the caller sees them and the notification
        // below runs only once the row is stored.
        api.insert("upgrade_requests", buildJsonObject {
            put("user_id", userId)
            put("plan_id", plan.id)
            put("transaction_hash", txHash)
        })
        // Notifying the admin is best-effort: a failure here must not
        // affect the submitted request.
        runCatching {
            api.invoke("notify-admin-upgrade-request")
        }
    }

    suspend fun upgradeRequests(): List<Pair<UpgradeRequest, AdminProfile?>> {
        val resp = api.select(
            "upgrade_requests",
            listOf("select" to "*,subscription_plans(name,price)", "order" to "submitted_at.desc", "limit" to "200"),
        )
        val requests = api.json.decodeFromString(ListSerializer(UpgradeRequest.serializer()), resp.body)
        // The requesters' profiles are fetched in a second query and paired
        // up with the requests client-side.
        val userIds = requests.map { it.userId }.distinct()
        val profiles = if (userIds.isEmpty()) emptyList()
        else {
            val pr = api.select("profiles", listOf("select" to "user_id,email,full_name,plan,plan_name", "user_id" to "in.(${userIds.joinToString(",")})"))
            api.json.decodeFromString(ListSerializer(AdminProfile.serializer()), pr.body)
        }
        // A request whose user has no matching profile is paired with null.
        return requests.map { req -> req to profiles.firstOrNull { it.userId == req.userId } }
    }

    /**
     * Maps a plan's display name to the profiles.plan value
     * (free|pro|enterprise|commodities), or null when no value matches.
     */
    private fun planEnumFor(name: String): String? {
        // Lowercasing makes matching case-insensitive, and branch order decides ties: "Titan
        // Hunter" gives enterprise because titan is tested first, and "Crypto Commodities" gives
        // enterprise before the plain commodities branch is reached. "free" matches only as the
        // whole name.
        val n = name.lowercase()
        return when {
            n.contains("titan") || n.contains("predator") -> "enterprise"
            n.contains("hunter") -> "pro"
            n.contains("crypto") && n.contains("commodities") -> "enterprise"
            n.contains("crypto") && n.contains("elite") -> "pro"
            n.contains("commodities") -> "commodities"
            n == "free" -> "free"
            else -> null
        }
    }

    @Throws(ApiException::class)
    suspend fun approveUpgrade(request: UpgradeRequest, profile: AdminProfile?, adminId: String) {
        // The request row is marked approved before the profile is touched, so a failing profile
        // update leaves it approved.
        api.update("upgrade_requests", listOf("id" to "eq.${request.id}"),
            buildJsonObject { put("status", "approved"); put("approved_at", isoNowMinus(0)); put("approved_by", adminId) })

        // Grant the purchased plan: profiles.plan gets the mapped value and
        // profiles.plan_name the plan's display name. The trial markers are
        // cleared at the same time.
        val planEnum = request.plan?.name?.let { planEnumFor(it) }
        // With no plan or an unmapped name, the profile is left unchanged.
        if (planEnum != null) {
            api.update("profiles", listOf("user_id" to "eq.${request.userId}"),
                buildJsonObject {
                    put("plan", planEnum)
                    // planEnum is non-null only when request.plan is non-null, so !! holds here.
                    put("plan_name", request.plan!!.name)
                    put("trial_ends_at", JsonNull)
                    put("trial_started_at", JsonNull)
                    put("trial_code_used", JsonNull)
                },
            )
        }

        // Best-effort notification; a failure here does not fail the approval.
        runCatching {
            api.invoke("send-upgrade-approval-notification", buildJsonObject {
                // A null profile still sends a notification, with an empty email and the name
                // "User".
                put("email", profile?.email ?: "")
                put("full_name", profile?.fullName ?: "User")
                put("plan_name", request.plan?.name ?: "Premium")
            })
        }
    }

}
