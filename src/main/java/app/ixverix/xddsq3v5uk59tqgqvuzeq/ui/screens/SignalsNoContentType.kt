/*
 * A content-type function that ignores its item and always returns null.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

object SignalsNoContentType : Function1<Any?, Nothing?> {
  override fun invoke(item: Any?): Nothing? = null
}
