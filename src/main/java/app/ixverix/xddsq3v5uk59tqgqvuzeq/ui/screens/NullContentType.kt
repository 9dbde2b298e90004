/*
 * A content-type function that returns null for every item it is given. A stateless singleton, so
 * one instance serves every list that uses it.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

// Default lazy list content type: none for any item.
object NullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
