/*
 * Holds a banner's title and message, plus a flag saying whether it is blocked.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

internal data class Banner(
    val title: String,
    val message: String,
    val blocked: Boolean,
)
