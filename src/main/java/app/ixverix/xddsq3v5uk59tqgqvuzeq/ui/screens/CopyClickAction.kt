/*
 * Turns a clipboard copy of a fixed value and confirmation message into a click callback.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import android.content.Context

internal class CopyClickAction(
    private val context: Context,
    private val value: String,
    private val copiedMessage: String,
) : () -> Unit {
    override fun invoke() {
        copyToClipboard(context, value, copiedMessage)
    }
}
