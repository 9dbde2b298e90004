/*
 * Content-type callback that returns null for every item, whatever its value.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

internal object NoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
