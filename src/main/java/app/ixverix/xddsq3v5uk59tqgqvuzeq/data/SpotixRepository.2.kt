/*
 * Reads aggregate signal statistics through SupabaseApi and derives a market snapshot from Binance
 * candles. The count methods each build a fresh copy of the live-pool filters, add their own
 * conditions, and read only the total count that the request reports. The snapshot path fetches
 * BTCUSDT candles, uses them to pick a regime and target coin, then fetches that coin's candles
 * for its direction. Fields in the class hold no state, so the methods can be called in any order.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.data

import kotlin.math.abs

class SpotixRepository(private val api: SupabaseApi) {

    /** Counts of successful and of resolved (successful or unsuccessful) signals on the v1 live engine,
     *  excluding synthetic signals. Returns (successful, resolved). */
    suspend fun overallCounts(): Pair<Int, Int> {
        fun base() = livePoolFilters().apply {
            // The live pool's null-or-v1 engine filter is swapped for a strict v1 match, so rows
            // without an engine version are not counted.
            removeAll { it.second == "(engine_version.is.null,engine_version.eq.v1)" }
            add("engine_version" to "eq.v1"); add("is_synthetic" to "eq.false"); add("select" to "id"); add("limit" to "1")
        }
        val tradedParams = base().apply { add("status" to "eq.successful") }
        val resolvedParams = base().apply { add("status" to "in.(successful,unsuccessful)") }
        // The two totals come from separate requests, so rows that change between them can make
        // the pair inconsistent.
        val traded = api.select("signals", tradedParams, withCount = true).total ?: 0
        val resolved = api.select("signals", resolvedParams, withCount = true).total ?: 0
        return traded to resolved
    }

    /** Per-status signal counts restricted to the live pool, using count-only requests
     *  (select=id, limit=1) rather than row fetches. */
    suspend fun statusCounts(): Map<String, Int> {
        suspend fun countFor(status: String): Int {
            val params = livePoolFilters().apply {
                add("select" to "id"); add("limit" to "1")
                // Expired rows are counted whatever their status, and the other statuses exclude
                // them, so the four buckets do not overlap on the expired flag.
                when (status) {
                    "expired" -> add("expired" to "eq.true")
                    "pending" -> { add("status" to "eq.pending"); add("or" to "(expired.is.null,expired.eq.false)") }
                    else -> { add("status" to "eq.$status"); add("expired" to "eq.false") }
                }
            }
            return api.select("signals", params, withCount = true).total ?: 0
        }
        // The LinkedHashMap keeps the listed status order, and the four requests run one after
        // another.
        return listOf("pending", "successful", "unsuccessful", "expired").associateWithTo(LinkedHashMap<String, Int>()) { countFor(it) }
    }

    /** Deletes whole signal rows, one request per id. */
    @Throws(ApiException::class)
    suspend fun deleteSignals(ids: Collection<String>) {
        // An empty collection sends no request, and an exception stops the loop with earlier rows
        // already deleted.
        for (id in ids) api.deleteRows("signals", listOf("id" to "eq.$id"))
    }

    // ───── market snapshot ──────────────────────────────────────────────────

    /** Computes the market snapshot from BTCUSDT candles: market regime, target coin and its direction,
     *  and the technical signals. Returns null when the BTCUSDT candles can't be fetched. */
    suspend fun marketSnapshot(): MarketSnapshot? {
        val (closes, vols) = api.binanceKlines("BTCUSDT", 50) ?: return null

        fun ema(c: List<Double>, period: Int): Double {
            // The EMA is seeded with the simple average of the first period closes, and then
            // smoothed with k = 2/(period+1); for a period of 9, k is 0.2.
            val k = 2.0 / (period + 1); var e = c.take(period).average()
            for (i in period until c.size) e = e * (1 - k) + c[i] * k
            return e
        }
        val eF = ema(closes, 9); val eS = ema(closes, 21)
        // For example, eF 101 and eS 100 give 1%, which is at least 0.3, so the regime is TREND.
        val trendStrength = abs((eF - eS) / eS) * 100
        val recentRanges = closes.takeLast(13).zipWithNext { a, b -> abs(b - a) }
        // The last 13 closes give 12 absolute moves, and their mean is taken as a percent of the
        // latest close; a mean move of 250 on a close of 100000 gives 0.25, which is
        // CHOP_VOLATILE.
        val chop = (recentRanges.average() / closes.last()) * 100
        val (regime, targetCoin) = when {
            trendStrength >= 0.3 -> "TREND" to "ETHUSDT"
            chop >= 0.25 -> "CHOP_VOLATILE" to "SUIUSDT"
            else -> "CHOP_QUIET" to "LINKUSDT"
        }
        // target coin's direction (same 9/21 EMA cross)
        val tc = api.binanceKlines(targetCoin, 50)?.first
        fun coinDir(c: List<Double>): String {
            // Fewer than 25 closes, or a failed fetch, gives NEUTRAL; otherwise the EMA gap must
            // pass ±0.05%.
            if (c.size < 25) return "NEUTRAL"
            val s = (ema(c, 9) - ema(c, 21)) / ema(c, 21) * 100
            return if (s > 0.05) "LONG" else if (s < -0.05) "SHORT" else "NEUTRAL"
        }
        val coinDirection = tc?.let { coinDir(it) } ?: "NEUTRAL"
        // technical signals
        val emaGap = (eF - eS) / eS * 100
        val trend = when { emaGap > 0.3 -> "strong_bullish"; emaGap > 0.05 -> "bullish"
            emaGap < -0.3 -> "strong_bearish"; emaGap < -0.05 -> "bearish"; else -> "neutral" }
        // This is the percent change from the close ten entries before the end, and it falls back
        // to 0 when that close is not positive.
        val trend7d = if (closes.size > 10 && closes[closes.size - 10] > 0) (closes.last() - closes[closes.size - 10]) / closes[closes.size - 10] * 100 else 0.0
        val priceAction = when { trend7d > 0.5 -> "strong_bullish"; trend7d > 0.15 -> "bullish"
            trend7d < -0.5 -> "strong_bearish"; trend7d < -0.15 -> "bearish"; else -> "neutral" }
        // The recent volume (last 3) is compared with up to 20 candles before it; a ratio of 1.5
        // gives "high".
        val vol3 = vols.takeLast(3).average(); val vol20 = vols.dropLast(3).takeLast(20).average()
        val volLabel = if (vol20 > 0 && vol3 / vol20 > 1.3) "high" else if (vol20 > 0 && vol3 / vol20 < 0.7) "low" else "normal"
        return MarketSnapshot(
            btc_chop = chop, reference_coin = targetCoin.removeSuffix("USDT"), coin_direction = coinDirection,
            market_regime = regime, trend = trend,
            price_action = priceAction, volume = volLabel,
            updated_at = System.currentTimeMillis(),
        )
    }
}
