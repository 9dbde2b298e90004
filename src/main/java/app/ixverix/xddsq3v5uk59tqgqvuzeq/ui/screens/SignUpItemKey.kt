/*
 * Turns a per-item key function into an index-based one; bad indexes throw.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

internal fun SignUpItemKey(key: (Any) -> Any, items: List<Any>): (Int) -> Any = { idx -> key(items[idx]) }
