/*
 * Returns the content type of the signal at an index, which may be null; the index must be in
 * range.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.Signal

class SignalsItemContentType(val items: List<Signal>, val contentType: (Signal) -> Any?) :
    Function1<Int, Any?> {
  override fun invoke(i: Int): Any? {
    return contentType(items[i])
  }
}
