/*
 * A key function that returns null for every item it is given.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

public object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
