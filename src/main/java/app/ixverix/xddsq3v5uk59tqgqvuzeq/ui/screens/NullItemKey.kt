/*
 * A key function that returns null for every item it is given. A stateless singleton, so one
 * instance serves every list that uses it.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

// Default lazy list item key: no key for any item.
public object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
