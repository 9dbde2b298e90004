/*
 * Supplies a content-type function that returns null for every item.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

// Default content type for list items: always null.
object DashboardItemsNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
