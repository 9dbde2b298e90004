/*
 * Builds the per-index item lambda for a lazy list of signals and draws one card for each index.
 * Each call reads the shared states, so a change to live prices, expand-all, selection mode or
 * selected ids redraws the cards. A tap either toggles the item's selection or opens the signal. A
 * price tick adds one to a shared counter, and delete passes the single id to the view model.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.Signal
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.AppViewModel
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.SignalCard

/**
 * The caller owns the state holders, and this class only reads and writes them, so every item sees
 * the same values.
 */
class SignalsItemContent(val items: List<Signal>,
  val onSignal: (Signal) -> Unit, val vm: AppViewModel,
  val statusState: MutableState<String>,
  val livePricesState: MutableState<Map<String, Double>>,
  val expandAllState: MutableState<Boolean>,
  val selectionModeState: MutableState<Boolean>,
  val selectedIdsState: MutableState<Set<String>>,
  val priceTickState: MutableIntState) {
  /** Draws the card of one list item; in selection mode a tap toggles the item's selection. */
  val content: @Composable LazyItemScope.(Int) -> Unit = { index ->
    val signal = items[index]
    val modifier = Modifier.widthIn(max = 720.dp)
    val livePrice = livePricesState.value[signal.symbol]
    val expanded = expandAllState.value
    val selectionMode = selectionModeState.value
    val selected = selectedIdsState.value.contains(signal.id)
    val onOpen: () -> Unit = remember(signal, onSignal) {
      {
        // The state is read at tap time rather than the captured selectionMode, because the
        // remember keys leave it out and a captured copy would go stale.
        if (selectionModeState.value) {
          selectedIdsState.value =
            if (selectedIdsState.value.contains(signal.id)) {
              // A new set is assigned instead of changing the old one in place. For example,
              // tapping b in {a, b} leaves {a}.
              selectedIdsState.value - signal.id
            } else {
              selectedIdsState.value + signal.id
            }
        } else {
          onSignal(signal)
        }
      }
    }
    val onPriceTick: () -> Unit = remember {
      { priceTickState.intValue = priceTickState.intValue + 1 }
    }
    val onDelete: () -> Unit = remember(vm, signal, statusState) {
      { vm.deleteSignals(listOf(signal.id), statusState.value, "") }
    }
    SignalCard(signal, onOpen, modifier, expanded, selectionMode, selected, livePrice,
      onPriceTick, onDelete)
  }
}
