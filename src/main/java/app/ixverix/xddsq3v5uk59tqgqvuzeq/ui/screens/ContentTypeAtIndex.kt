/*
 * Same shape as KeyAtIndex, but applies a content-type function to the item at a given position.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

// Maps a lazy list index to the content type of the item at that index.
class ContentTypeAtIndex(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Any?) -> Any? {
    override fun invoke(input: Any?): Any? = invoke((input as Number).toInt())
    /**
     * An index outside the list throws IndexOutOfBoundsException before contentType runs.
     */
    operator fun invoke(index: Int): Any? = contentType(items[index])
}
