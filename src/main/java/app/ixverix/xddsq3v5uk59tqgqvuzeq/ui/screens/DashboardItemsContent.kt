/*
 * Renders the dashboard signal at a given index of a lazy list. It looks up the signal in items
 * and pairs it with a DashboardSignalAction that calls onSignal for it. It then passes both to
 * SignalCard with the width capped at 720dp.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.Signal
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.SignalCard

internal class DashboardItemsContent(
    private val items: List<Signal>,
    private val onSignal: (Signal) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val signal = items[index]
        // The action is keyed on onSignal and signal. Recompositions therefore reuse the same
        // action instance, and a new one is built only when either key changes.
        val action = remember(onSignal, signal) {
            DashboardSignalAction(onSignal, signal)
        }
        SignalCard(
            signal,
            action,
            Modifier.widthIn(max = 720.dp),
        )
    }
}
