/*
 * Turns a per-item content-type function into an index-based one; bad indexes throw.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

internal fun SignUpItemContentType(contentType: (Any) -> Any?, items: List<Any>): (Int) -> Any? = { idx -> contentType(items[idx]) }
