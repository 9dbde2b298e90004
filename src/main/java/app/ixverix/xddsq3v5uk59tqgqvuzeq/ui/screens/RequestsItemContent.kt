/*
 * Renders one row of a lazy list of upgrade requests. The list passes an index, and the request
 * and optional admin profile at that index are wrapped in a card and handed to RequestsCardContent
 * with the remaining state. Every row shares the busy, actionError and reload states, so an action
 * started from one card is visible to all.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ixverix.project.ui.screens.ComposableSingletonsAdminScreen
import app.ixverix.xddsq3v5uk59tqgqvuzeq.R
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.AdminProfile
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.UpgradeRequest
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.AppViewModel
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.Pill
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.SpotixCard
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.theme.Spotix
import kotlinx.coroutines.CoroutineScope

/**
 * The item scope argument is never used; only the index is read.
 */
internal class RequestsItemContent(
    private val items: List<Pair<UpgradeRequest, AdminProfile?>>,
    private val context: android.content.Context,
    private val copied: String,
    private val coroutineScope: CoroutineScope,
    private val vm: AppViewModel,
    private val haptics: HapticFeedback,
    private val busy: MutableState<String?>,
    private val actionError: MutableState<String?>,
    private val reload: MutableIntState,
) {
    @Composable
    operator fun invoke(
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

/**
 * One request: who asked, the plan and price, status, date and the transaction hash with a copy
 * button; a pending request also gets approve and reject buttons.
 */
@Composable
private fun RequestsCardContent(
    request: UpgradeRequest,
    profile: AdminProfile?,
    context: android.content.Context,
    copied: String,
    coroutineScope: CoroutineScope,
    vm: AppViewModel,
    haptics: HapticFeedback,
    busy: MutableState<String?>,
    actionError: MutableState<String?>,
    reload: MutableIntState,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f)) {
            Text(profile?.fullName ?: profile?.email ?: request.userId.take(8), color = Spotix.foreground, fontWeight = FontWeight.Bold)
            profile?.email?.let { Text(it, color = Spotix.mutedForeground, fontSize = 12.sp) }
        }
        when (request.status) {
            "approved" -> Pill(stringResource(R.string.status_approved), Spotix.success)
            "rejected" -> Pill(stringResource(R.string.status_rejected), Spotix.destructive)
            else -> Pill(stringResource(R.string.status_pending), Spotix.orange)
        }
    }
    Text("${request.plan?.name.orEmpty()} ${request.plan?.price.orEmpty()}", color = Spotix.primaryGlow, fontWeight = FontWeight.SemiBold)
    request.submittedAt?.let { Text(it.take(16).replace('T', ' '), color = Spotix.mutedForeground, fontSize = 11.sp) }
    request.transactionHash?.let { hash ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(hash, Modifier.weight(1f), color = Spotix.foreground, fontFamily = FontFamily.Monospace, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            IconButton(onClick = CopyClickAction(context, hash, copied), content = ComposableSingletonsAdminScreen.copyIcon)
        }
    }
    if (request.status == "pending") {
        Spacer(Modifier.height(8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Button(
                onClick = ApproveClickAction(vm, request, coroutineScope, busy, actionError, profile, haptics, reload),
                modifier = Modifier.weight(1f),
                enabled = busy.value == null,
            ) { ApproveButtonContent(busy.value == request.id)(this) }
            OutlinedButton(
                onClick = RejectClickAction(request, coroutineScope, busy, actionError, vm, reload),
                modifier = Modifier.weight(1f),
                enabled = busy.value == null,
                content = ComposableSingletonsAdminScreen.rejectButtonContent,
            )
        }
    }
}
