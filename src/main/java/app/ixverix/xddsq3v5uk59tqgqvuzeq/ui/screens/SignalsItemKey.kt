/*
 * Turns a list index into that signal's lazy-list key; an out-of-range index throws.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.Signal

class SignalsItemKey(val items: List<Signal>, val key: (Signal) -> Any) : Function1<Int,
    Any> {
  override fun invoke(i: Int): Any {
    return key(items[i])
  }
}
