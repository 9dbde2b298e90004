/*
 * Adapts a per-item key function to index-based lookup, reading the item from the captured list.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

// Maps a list index to the key of the item at that index.
internal class ItemKeyAt<T>(
    private val key: (item: T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
