/*
 * Adapts a key function on items to one taking indices.
 */
package app.ixverix.spotix.ui.screens

/** Maps a list index to the key that [key] gives for the item at that index. */
class SupportTicketsKey(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    /**
     * Throws IndexOutOfBoundsException if index falls outside items.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
