/*
 * Renders one row of a lazy list of upgrade requests. The list passes an index, and the request
 * and optional admin profile at that index are wrapped in a card and handed to RequestsCardContent
 * with the remaining state. Every row shares the busy, actionError and reload states, so an action
 * started from one card is visible to all.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.AdminProfile
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.UpgradeRequest
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.AppViewModel
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.SpotixCard

/**
 * The item scope argument is never used; only the index is read.
 */
private class RequestsItemContent(
    private val items: List<Pair<UpgradeRequest, AdminProfile?>>,
    private val context: android.content.Context,
    private val copied: String,
    private val coroutineScope: kotlinx.coroutines.CoroutineScope,
    private val vm: AppViewModel,
    private val haptics: androidx.compose.ui.hapticfeedback.HapticFeedback,
    private val busy: androidx.compose.runtime.MutableState<Boolean>,
    private val actionError: androidx.compose.runtime.MutableState<String?>,
    private val reload: androidx.compose.runtime.MutableIntState,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie within items or this throws. The profile is null when no admin
        // profile is paired with the request.
        val (request, profile) = items[index]
        // Width is capped at 720 dp and fills below that, so a card on a 1000 dp screen stays 720
        // dp wide.
        SpotixCard(modifier = Modifier.widthIn(max = 720.dp).fillMaxWidth()) {
            RequestsCardContent(
                request = request,
                profile = profile,
                context = context,
                copied = copied,
                coroutineScope = coroutineScope,
                vm = vm,
                haptics = haptics,
                busy = busy,
                actionError = actionError,
                reload = reload,
            )
        }
    }
}
