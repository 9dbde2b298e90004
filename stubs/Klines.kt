/*
 * Stands in for Binance's /api/v3/klines for tests and local runs: one-minute candles (any interval
 * is accepted) that wander gently and close at the symbol's stored price.
 */
package stubs

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.put
import kotlin.math.sin

internal fun Backend.klines(req: Req): Reply {
    val symbol = req.param("symbol") ?: return Reply(400, buildJsonObject {
        put("code", -1102); put("msg", "Mandatory parameter 'symbol' was not sent, was empty/null, or malformed.")
    })
    val price = prices[symbol] ?: table("signals").filter { it.str("symbol") == symbol }.maxByOrNull { it.str("created_at").orEmpty() }
        ?.let { (it["entry_price"] as? JsonPrimitive)?.doubleOrNull }
        ?: return Reply(400, buildJsonObject { put("code", -1121); put("msg", "Invalid symbol.") })
    val n = (req.param("limit")?.toIntOrNull() ?: 500).coerceIn(1, 1000)
    val phase = (symbol.hashCode() % 100) / 10.0
    val wave = { i: Int -> sin(i / 3.0 + phase) * 0.004 - (n - 1 - i) * 0.0003 }
    val close = { i: Int -> price * (1 + wave(i) - wave(n - 1)) }
    // Candles are always one minute wide and end at the current minute; Binance rejects a request
    // without interval and sizes candles by it, and this stub also ignores startTime and endTime.
    val minute = 60_000L
    val start = System.currentTimeMillis() / minute * minute - (n - 1) * minute
    return Reply(200, JsonArray((0 until n).map { i ->
        val c = close(i); val o = if (i == 0) c else close(i - 1)
        val volume = 1000.0 / price * 100 * (1.2 + sin(i * 1.7 + phase))
        val t = start + i * minute
        JsonArray(listOf(JsonPrimitive(t), p(o), p(maxOf(o, c) * 1.0005), p(minOf(o, c) * 0.9995), p(c), p(volume),
            JsonPrimitive(t + minute - 1), p(volume * c), JsonPrimitive(100 + i), p(volume / 2), p(volume * c / 2), p(0.0)))
    }))
}

private fun p(v: Double) = JsonPrimitive("%.8f".format(java.util.Locale.US, v))
