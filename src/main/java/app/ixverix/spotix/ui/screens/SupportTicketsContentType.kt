/*
 * Returns a null content type for every support ticket item.
 */
package app.ixverix.spotix.ui.screens

/** Content type of every support ticket list item: none. */
object SupportTicketsContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
