/*
 * Payment configuration whose fields all default to empty values.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.data

data class PaymentSettings(
    val wallets: Map<String, String> = emptyMap(),
    val instructions: List<String> = emptyList(),
    val supportEmail: String = "",
)
