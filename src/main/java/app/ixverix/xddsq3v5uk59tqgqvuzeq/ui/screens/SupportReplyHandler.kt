/*
 * Copies every new text value into the shared reply state as it changes.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

internal class SupportReplyHandler(
    private val reply: androidx.compose.runtime.MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        reply.value = value
    }
}
