/*
 * Binds one signal to a callback, so calling this object later runs onSignal(signal).
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.Signal

internal class DashboardSignalAction(
    private val onSignal: (Signal) -> Unit,
    private val signal: Signal,
) : () -> Unit {
    override fun invoke() = onSignal(signal)
}
