/*
 * Supplies a lambda that ignores its argument and always returns null.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

internal fun SignUpNoContentType(): (Any?) -> Any? = { _ -> null }
