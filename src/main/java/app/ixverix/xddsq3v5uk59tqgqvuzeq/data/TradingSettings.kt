/*
 * Decodes a row of trading settings into nullable properties, each tied to a column by its serial
 * name, and answers two questions per exchange. The companion constant lists the columns to
 * project, so the fetched columns match the decoded properties. hasKey and liveEnabled both match
 * a lowercase exchange name exactly. An unknown name gives false for a key but true for the live
 * toggle, so a caller that checks both is still stopped by the key check.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Projection of the trading settings columns used by the execution layer.
 *
 * Queries should project exactly `SELECT`, which lists the same columns
 * as the serial names below.
 */
@Serializable
data class TradingSettings(
    @SerialName("demo_balance") val demoBalance: Double? = null,
    @SerialName("starting_balance") val startingBalance: Double? = null,
    @SerialName("live_auto_open_signals") val liveAutoOpen: Boolean? = null,
    @SerialName("auto_open_signals") val autoOpen: Boolean? = null,
    @SerialName("bybit_api_key_encrypted") val bybitKey: String? = null,
    @SerialName("binance_api_key_encrypted") val binanceKey: String? = null,
    @SerialName("okx_api_key_encrypted") val okxKey: String? = null,
    @SerialName("bitget_api_key_encrypted") val bitgetKey: String? = null,
    @SerialName("gateio_api_key_encrypted") val gateioKey: String? = null,
    @SerialName("mexc_api_key_encrypted") val mexcKey: String? = null,
    @SerialName("binance_live_enabled") val binanceLive: Boolean? = null,
    @SerialName("okx_live_enabled") val okxLive: Boolean? = null,
    @SerialName("bitget_live_enabled") val bitgetLive: Boolean? = null,
    @SerialName("gateio_live_enabled") val gateioLive: Boolean? = null,
) {
    companion object {
        /**
         * Each name here must match a serial name above. A column left out is never fetched, so
         * its property stays at its null default. hasKey reads that default as no key, and
         * liveEnabled reads it as enabled. For example, dropping okx_live_enabled would make
         * liveEnabled("okx") always true.
         */
        const val SELECT: String =
            "demo_balance,starting_balance,live_auto_open_signals,auto_open_signals," +
                "bybit_api_key_encrypted,binance_api_key_encrypted,okx_api_key_encrypted," +
                "bitget_api_key_encrypted,gateio_api_key_encrypted,mexc_api_key_encrypted," +
                "binance_live_enabled,okx_live_enabled,bitget_live_enabled,gateio_live_enabled"
    }

    /** True when the user has saved a usable key for the exchange. */
    fun hasKey(exchange: String): Boolean = when (exchange) {
        "bybit"   -> !bybitKey.isNullOrBlank()
        "binance" -> !binanceKey.isNullOrBlank()
        "okx"     -> !okxKey.isNullOrBlank()
        "bitget"  -> !bitgetKey.isNullOrBlank()
        "gateio"  -> !gateioKey.isNullOrBlank()
        "mexc"    -> !mexcKey.isNullOrBlank()
        else      -> false
    }

    /**
     * Toggle semantics — a NULL toggle counts as enabled; only an explicit
     * false disables. Exchanges without a toggle are always enabled.
     */
    fun liveEnabled(exchange: String): Boolean = when (exchange) {
        "binance" -> binanceLive != false
        "okx"     -> okxLive != false
        "bitget"  -> bitgetLive != false
        "gateio"  -> gateioLive != false
        else      -> true
    }
}
