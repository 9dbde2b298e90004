/*
 * A stateless singleton, so one instance serves every list that uses it.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

// Default lazy list item key: no key for any item.
object NullItemKey : (Any?) -> Any? {
    override fun invoke(@Suppress("UNUSED_PARAMETER") input: Any?): Any? = null
}
