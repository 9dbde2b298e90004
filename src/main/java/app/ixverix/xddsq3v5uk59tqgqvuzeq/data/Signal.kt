/*
 * Holds one trading signal decoded with kotlinx.serialization, mapping snake_case JSON keys to
 * properties and defaulting prices, confidence and status when absent. The getters recompute
 * direction, timestamps, risk/reward and percentage distances from the stored fields on every
 * access. SELECT names exactly the serialized keys, so a fetch built from it returns what the
 * class decodes.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.data

import kotlin.math.abs
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class Signal(
    val id: String,
    val symbol: String,
    val direction: String,
    @SerialName("entry_price") val entryPrice: Double = 0.0,
    @SerialName("take_profit") val takeProfit: Double = 0.0,
    @SerialName("stop_loss") val stopLoss: Double = 0.0,
    val confidence: Double = 0.0,
    val engines: List<String>? = null,
    val engine: String? = null,
    @SerialName("signal_type") val signalType: String? = null,
    @SerialName("technical_indicators") val technicalIndicators: JsonObject? = null,
    val status: String = "pending",
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("hit_at") val hitAt: String? = null,
    @SerialName("duration_minutes") val durationMinutes: Double? = null,
    val timeframe: String? = null,
    val exchange: String? = null,
    val leverage: String? = null,
    @SerialName("pnl_percent") val pnlPercent: Double? = null,
    @SerialName("close_reason") val closeReason: String? = null,
    @SerialName("trailing_sl") val trailingSl: Double? = null,
    @SerialName("breakeven_moved") val breakevenMoved: Boolean? = null,
    val expired: Boolean? = null,
    @SerialName("deleted_at") val deletedAt: String? = null,
) {
    /**
     * Any direction other than LONG, case-insensitive, counts as not long.
     */
    val isLong: Boolean get() = direction.equals("LONG", ignoreCase = true)
    val createdMillis: Long get() = parseTimestamp(createdAt)
    val hitMillis: Long get() = parseTimestamp(hitAt)
    val deletedMillis: Long get() = parseTimestamp(deletedAt)

    val riskReward: Double?
        get() {
            // Entry 100, stop 95 and take 110 give risk 5, reward 10 and a ratio of 2.0. A stop
            // equal to entry, including both at the 0.0 default, returns null instead of dividing
            // by zero.
            val risk = abs(entryPrice - stopLoss)
            val reward = abs(takeProfit - entryPrice)
            return if (risk > 0) reward / risk else null
        }

    /**
     * The distance is direction-agnostic because of abs, so entry 200 and take 210 give 5.0. A
     * zero or negative entry returns 0.0.
     */
    val targetPercent: Double
        get() = if (entryPrice > 0) abs(takeProfit - entryPrice) / entryPrice * 100 else 0.0

    val stopPercent: Double
        get() = if (entryPrice > 0) abs(entryPrice - stopLoss) / entryPrice * 100 else 0.0

    /**
     * "btcusdt" becomes "BTC", and "BTC/USDT" becomes "BTC". "USDT" alone strips to empty and
     * falls back to the original symbol.
     */
    val baseSymbol: String
        get() = symbol.uppercase()
            .removeSuffix("USDT")
            .removeSuffix("/")
            .ifEmpty { symbol }

    companion object {
        /**
         * Lists every serialized key in declaration order. A key dropped here leaves its property
         * at its default. For id, symbol and direction, which have no default, decoding fails.
         */
        const val SELECT =
            "id,symbol,direction,entry_price,take_profit,stop_loss,confidence," +
            "engines,engine,signal_type,technical_indicators,status,created_at," +
            "hit_at,duration_minutes,timeframe,exchange,leverage,pnl_percent," +
            "close_reason,trailing_sl,breakeven_moved,expired,deleted_at"
    }
}
