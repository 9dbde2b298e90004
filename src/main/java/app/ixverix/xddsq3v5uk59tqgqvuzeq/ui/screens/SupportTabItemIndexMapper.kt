/*
 * Turns a content-type lambda into an index lookup by passing the item at that position to it.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

/** Maps a lazy list index to the content type of the item at that index. */
internal class SupportTabItemIndexMapper(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
