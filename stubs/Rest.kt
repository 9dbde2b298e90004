/*
 * Stands in for Supabase's PostgREST (/rest/v1/{table}) for tests and local runs: filters, select
 * with columns and one-level embeds, order, offset/limit, count=exact, insert, patch and delete.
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
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import java.time.OffsetDateTime

private val RESERVED = setOf("select", "order", "limit", "offset", "columns", "on_conflict")

internal fun Backend.rest(req: Req, name: String): Reply {
    val token = req.bearer()
    if (token != Backend.ANON_KEY && userOf(token) == null) {
        return Reply(401, buildJsonObject { put("code", "PGRST301"); put("message", "JWT expired") })
    }
    val rows = tables[name] ?: return Reply(404, buildJsonObject {
        put("code", "42P01"); put("message", "relation \"public.$name\" does not exist")
    })
    val filters = req.query.filter { it.first !in RESERVED }
    fun matching() = rows.filter { row -> filters.all { (col, cond) -> test(row, col, cond) } }
    val prefer = req.headers["prefer"].orEmpty()
    val representation = "return=representation" in prefer
    return when (req.method) {
        "GET" -> {
            var found = matching()
            req.param("order")?.let { found = order(found, it) }
            val total = found.size
            val offset = req.param("offset")?.toInt() ?: 0
            val limit = req.param("limit")?.toInt() ?: Int.MAX_VALUE
            found = found.drop(offset).take(limit)
            val sel = req.param("select") ?: "*"
            val body = JsonArray(found.map { project(it, sel) })
            val range = if (found.isEmpty()) "*" else "$offset-${offset + found.size - 1}"
            val headers = if ("count=exact" in prefer) mapOf("Content-Range" to "$range/$total") else mapOf("Content-Range" to "$range/*")
            Reply(200, body, headers)
        }
        "POST" -> {
            val input = when (val b = req.body) {
                is JsonArray -> b.map { it.jsonObject }
                is JsonObject -> listOf(b)
                else -> return err(400, "Empty or invalid json")
            }
            val added = input.map { withDefaults(name, it.toMutableMap()) }
            for (row in added) {
                val clash = unique[name]?.firstOrNull { col -> (rows + added.filter { it !== row }).any { it[col] == row[col] && it[col] != JsonNull } }
                if (clash != null) return Reply(409, buildJsonObject {
                    put("code", "23505"); put("message", "duplicate key value violates unique constraint \"${name}_${clash}_key\"")
                })
            }
            rows += added
            if (representation) Reply(201, JsonArray(added.map { JsonObject(it) })) else Reply(201)
        }
        "PATCH" -> {
            val patch = req.body as? JsonObject ?: return err(400, "Empty or invalid json")
            val found = matching()
            found.forEach { it.putAll(patch) }
            if (representation) Reply(200, JsonArray(found.map { JsonObject(it) })) else Reply(204)
        }
        "DELETE" -> {
            val found = matching()
            rows.removeAll { r -> found.any { it === r } }
            if (representation) Reply(200, JsonArray(found.map { JsonObject(it) })) else Reply(204)
        }
        else -> err(405, "Method not allowed")
    }
}

/** `col=op.value` (op: eq, neq, gt, gte, lt, lte, is, in, like, ilike, with an optional not.) or `or/and=(…)`. */
private fun test(row: Map<String, JsonElement>, col: String, cond: String): Boolean {
    if (col == "or" || col == "and" || col == "not.or" || col == "not.and") {
        val items = splitTop(cond.removePrefix("(").removeSuffix(")")).map { item ->
            val nested = Regex("^(not\\.)?(or|and)\\((.*)\\)$").find(item)
            if (nested != null) test(row, nested.groupValues[1] + nested.groupValues[2], "(" + nested.groupValues[3] + ")")
            else item.substringBefore('.').let { c -> test(row, c, item.substring(c.length + 1)) }
        }
        val r = if (col.endsWith("or")) items.any { it } else items.all { it }
        return if (col.startsWith("not.")) !r else r
    }
    if (cond.startsWith("not.")) return !test(row, col, cond.substring(4))
    val op = cond.substringBefore('.')
    val arg = cond.substring(op.length + 1)
    // A column the table lacks reads as null here; PostgREST rejects a filter on an unknown column
    // with error 42703.
    val v = row[col] ?: JsonNull
    if (op == "is") return when (arg) {
        "null" -> v == JsonNull
        "true" -> (v as? JsonPrimitive)?.booleanOrNull == true
        "false" -> (v as? JsonPrimitive)?.booleanOrNull == false
        else -> false
    }
    if (v == JsonNull || v !is JsonPrimitive) return false
    return when (op) {
        "eq" -> cmp(v, arg) == 0
        "neq" -> cmp(v, arg) != 0
        "gt" -> cmp(v, arg) > 0
        "gte" -> cmp(v, arg) >= 0
        "lt" -> cmp(v, arg) < 0
        "lte" -> cmp(v, arg) <= 0
        "in" -> splitTop(arg.removePrefix("(").removeSuffix(")")).any { cmp(v, it.trim('"')) == 0 }
        "like", "ilike" -> {
            // Only `*` and `%` become wildcards here, so `_` matches itself, whereas in Postgres
            // LIKE it matches any single character.
            val pattern = arg.split('*', '%').joinToString(".*") { Regex.escape(it) }
            Regex(pattern, if (op == "ilike") setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL) else setOf(RegexOption.DOT_MATCHES_ALL)).matches(v.content)
        }
        else -> throw IllegalArgumentException("unknown operator $op")
    }
}

/** Compares a stored value with a filter's text: as numbers, as timestamps, else as text. */
private fun cmp(v: JsonPrimitive, arg: String): Int {
    val a = v.doubleOrNull.takeIf { !v.isString }
    val b = arg.toDoubleOrNull()
    if (a != null && b != null) return a.compareTo(b)
    val ta = instant(v.content); val tb = instant(arg)
    if (ta != null && tb != null) return ta.compareTo(tb)
    return v.content.compareTo(arg)
}

internal fun instant(s: String?) = if (s == null) null else if (s.length >= 19 && s[10] == 'T') runCatching {
    OffsetDateTime.parse(if (s.endsWith("Z") || Regex("[+-]\\d\\d:\\d\\d$").containsMatchIn(s)) s else s + "Z").toInstant()
}.getOrNull() else null

private fun <R : Map<String, JsonElement>> order(rows: List<R>, spec: String): List<R> {
    var comparator: Comparator<R> = Comparator { _, _ -> 0 }
    for (term in spec.split(',')) {
        val parts = term.split('.')
        val col = parts[0]
        val desc = "desc" in parts
        val nullsFirst = if ("nullsfirst" in parts) true else if ("nullslast" in parts) false else desc
        comparator = comparator.then(Comparator<R> { x, y ->
            val a = x[col]?.takeIf { it != JsonNull } as? JsonPrimitive
            val b = y[col]?.takeIf { it != JsonNull } as? JsonPrimitive
            when {
                a == null && b == null -> 0
                a == null -> if (nullsFirst) -1 else 1
                b == null -> if (nullsFirst) 1 else -1
                else -> cmp(a, b.content).let { if (desc) -it else it }
            }
        })
    }
    return rows.sortedWith(comparator)
}

/** `*`, column names and `table(cols)` embeds, resolved through the row's column holding that table's id. */
private fun Backend.project(row: Map<String, JsonElement>, select: String): JsonObject = buildJsonObject {
    for (item in splitTop(select)) {
        val embed = Regex("^(\\w+)\\((.*)\\)$").find(item.trim())
        when {
            item == "*" -> row.forEach { (k, v) -> put(k, v) }
            embed != null -> {
                val (table, cols) = embed.destructured
                // The first target row whose id equals any `_id` column of this row is embedded,
                // always as one object or null; PostgREST follows declared foreign keys and embeds
                // a one-to-many relation as an array.
                val target = tables[table].orEmpty().firstOrNull { t ->
                    row.any { (k, v) -> k.endsWith("_id") && v != JsonNull && t["id"] == v }
                }
                put(table, target?.let { project(it, cols) } ?: JsonNull)
            }
            else -> put(item.trim(), row[item.trim()] ?: JsonNull)
        }
    }
}

/** Splits at commas outside parentheses and quotes. */
private fun splitTop(s: String): List<String> {
    val out = mutableListOf<String>()
    var depth = 0; var quoted = false; val cur = StringBuilder()
    for (ch in s) {
        when {
            ch == '"' -> { quoted = !quoted; cur.append(ch) }
            ch == '(' && !quoted -> { depth++; cur.append(ch) }
            ch == ')' && !quoted -> { depth--; cur.append(ch) }
            ch == ',' && depth == 0 && !quoted -> { out += cur.toString(); cur.clear() }
            else -> cur.append(ch)
        }
    }
    if (cur.isNotEmpty()) out += cur.toString()
    return out
}
