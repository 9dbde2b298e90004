/*
 * Adapts a per-item content-type function to index lookup; a null result passes through unchanged,
 * matching NoContentType.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

// Maps a list index to the content type of the item at that index.
internal class ItemContentTypeAt<T>(
    private val contentType: (item: T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
