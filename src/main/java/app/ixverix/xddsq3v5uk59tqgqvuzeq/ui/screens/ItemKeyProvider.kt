/*
 * Turns a per-item key function into a lookup by index over a fixed item list.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

class ItemKeyProvider(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
): (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
