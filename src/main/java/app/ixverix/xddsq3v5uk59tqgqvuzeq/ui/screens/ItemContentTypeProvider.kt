/*
 * Turns a per-item content-type function into a lookup by index. An index out of range throws from
 * List.get.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

class ItemContentTypeProvider(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
): (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
