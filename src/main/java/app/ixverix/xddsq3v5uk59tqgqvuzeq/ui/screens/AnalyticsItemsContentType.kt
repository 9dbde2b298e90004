/*
 * Maps a list index to a content type by passing items[index] to contentType; an index outside the
 * list throws.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

class AnalyticsItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
