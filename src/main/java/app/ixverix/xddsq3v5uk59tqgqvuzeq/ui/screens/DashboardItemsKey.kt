/*
 * Turns a list index into a key by applying the key function to items[index].
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

class DashboardItemsKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
