/*
 * Pairs a per-item key function with its list so keys can be looked up by position.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

// Maps a lazy list index to the key of the item at that index.
class KeyAtIndex(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Any?) -> Any {
    /**
     * Input must be a non-null Number, and a Double such as 2.7 truncates to index 2.
     */
    override fun invoke(input: Any?): Any = invoke((input as Number).toInt())
    operator fun invoke(index: Int): Any = key(items[index])
}
