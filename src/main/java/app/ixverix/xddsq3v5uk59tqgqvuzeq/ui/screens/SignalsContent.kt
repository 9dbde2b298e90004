/*
 * Draws the signals screen body inside a Box: a lazy list whose content depends on a nullable
 * SignalListState, with a column of round action buttons pinned to the bottom end. The list shows
 * exactly one status block (placeholder, error or empty) or else the signal cards followed by a
 * paging footer. Card actions write into shared MutableState holders: feedback receives a message
 * after each unlock attempt. The view model supplies the lock state and does the unlocking, and
 * the retry helpers receive the same model and the status holder. An unlocked signal is drawn by
 * itemContent, a locked one by SignalPostCard.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.GpsFixed
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import app.ixverix.xddsq3v5uk59tqgqvuzeq.R
import androidx.compose.ui.unit.dp
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.Signal
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.AppViewModel
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.SignalListState
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.UnlockResult
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.ErrorBlock
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.LoadingBlock
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.SpotixCard
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.theme.Spotix

// Pull-to-refresh content: the signal list with its error, empty, loading and retry states,
// and the floating action buttons stacked at the bottom end.
@Composable
internal fun BoxScope.SignalsContent(
    listState: SignalListState?,
    model: AppViewModel,
    feedback: MutableState<String>,
    selectedId: MutableState<String?>,
    expandedId: MutableState<String?>,
    showDetails: MutableState<Boolean>,
    searchQuery: MutableState<String?>,
    visibleCount: MutableIntState,
    showAi: Boolean,
    onAiClick: () -> Unit,
    aiActive: State<Boolean>,
    status: MutableState<String>,
    itemContent: SignalsItemContent,
) {
    // A null state falls back to an empty list, so every branch below can test isEmpty the same
    // way.
    val items = listState?.items ?: emptyList()
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        contentPadding = PaddingValues(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Branch order decides what shows. Before the first load completes with no items, the
        // placeholder wins even if an error is already set. For example, loadedOnce false, error
        // present and no items gives the placeholder, not the error block.
        when {
            listState == null || (!listState.loadedOnce && items.isEmpty()) -> {
                item(content = ComposableSingletonsSignalsScreen.loadingSignalsItem)
            }
            // The error block replaces the list only when there is nothing to show. If items
            // exist, the error is not displayed here and the cards stay visible.
            listState.error != null && items.isEmpty() -> {
                item { ErrorBlock(listState.error, onRetry = { retryFromError(model, status) }) }
            }
            items.isEmpty() -> {
                item(content = ComposableSingletonsSignalsScreen.emptySignalsItem)
            }
            else -> {
                // Cards are keyed by signal id so each card keeps its state as pages are added.
                // Ids must be unique within the list, since LazyColumn rejects duplicate keys.
                items(
                    items.size,
                    key = SignalsItemKey(items) { it.id },
                    contentType = SignalsItemContentType(items, SignalsNoContentType),
                ) { index ->
                    val signal = items[index]
                    SignalPostCard(
                        signal = signal,
                        isLocked = model.isLocked,
                        onUnlock = {
                            feedback.value = when (model.unlockSignal(signal.id)) {
                                // This when is an expression assigned to feedback, so it must
                                // cover every UnlockResult case. AlreadyUnlocked deliberately
                                // shares the Success message.
                                UnlockResult.Success -> "successful"
                                UnlockResult.LimitReached -> "you've used today's unlocks — come back tomorrow"
                                UnlockResult.PremiumRequired -> "get a one off unlock to see this"
                                UnlockResult.AlreadyUnlocked -> "successful"
                            }
                        },
                    ) { itemContent.content(this, index) }
                }
                // The footer exists only while more pages may follow. It shows a spinner during a
                // load and otherwise a Load more button, which asks for the next page.
                if (!listState.endReached) {
                    item {
                        if (listState.loading) {
                            LoadingBlock()
                        } else {
                            OutlinedButton(
                                onClick = { loadMoreSignals(model, status) },
                                content = ComposableSingletonsSignalsScreen.loadMoreContent
                            )
                        }
                    }
                }
            }
        }
    }
    Column(
        modifier = Modifier
            .align(Alignment.BottomEnd)
            .padding(end = 16.dp, bottom = 16.dp),
    ) {
        Box(
            modifier = Modifier
                .size(48.dp)
                .clip(CircleShape)
                .background(Color(0xFF257BF4))
                .clickable(
                    onClick = {
                        feedback.value = "successful"
                    }
                ),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.Filled.GpsFixed,
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = Color.White,
            )
        }
        // The AI button and its spacer sit inside the same condition, so hiding the button leaves
        // no extra gap under the first button.
        if (showAi) {
            Spacer(Modifier.height(10.dp))
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .clip(CircleShape)
                    .background(if (aiActive.value) Spotix.orange.copy(alpha = 0.5f) else Spotix.orange)
                    .clickable(enabled = !aiActive.value, onClick = { onAiClick() }),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Filled.AutoAwesome,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = Color.White,
                )
            }
        }
    }
}

/**
 * One row of the list. A locked signal shows only its symbol with an unlock button; an unlocked one
 * is drawn by content.
 */
@Composable
private fun SignalPostCard(
    signal: Signal,
    isLocked: (Signal) -> Boolean,
    onUnlock: () -> Unit,
    content: @Composable () -> Unit,
) {
    if (!isLocked(signal)) return content()
    SpotixCard(Modifier.widthIn(max = 720.dp).fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Filled.Lock, contentDescription = null, tint = Spotix.mutedForeground)
            Spacer(Modifier.width(10.dp))
            Text(signal.symbol.uppercase(), Modifier.weight(1f), color = Spotix.foreground, fontWeight = FontWeight.SemiBold)
            Button(onClick = onUnlock) { Text(stringResource(R.string.unlock)) }
        }
    }
}
