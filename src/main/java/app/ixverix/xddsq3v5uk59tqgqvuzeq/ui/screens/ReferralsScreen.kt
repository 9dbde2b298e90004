/*
 * Shows the client's referral data on one scrolling screen: a card with the trial code and copy
 * actions, three count tiles, and a list of referred users. A LaunchedEffect keyed on a reload
 * counter fetches ClientReferrals from vm.repo. It writes the result into remembered loading,
 * error and data states. The when block inside SubScreen reads those states to choose the loading
 * view, the content or the error view. The error view's retry increments the counter, which
 * restarts the effect and runs the fetch again. Copy buttons pass their text and a localized
 * confirmation string to copyToClipboard.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.ixverix.xddsq3v5uk59tqgqvuzeq.R
import app.ixverix.spotix.ui.screens.ComposableSingletonsReferralsScreen
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.ClientReferrals
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.parseTimestamp
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.AppViewModel
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.ErrorBlock
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.LoadingBlock
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.Pill
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.SpotixCard
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.SubScreen
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.StatTile
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.formatDateTime
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.theme.Spotix

// ─── Referrals ───
@Composable
fun ReferralsScreen(vm: AppViewModel, onBack: () -> Unit) {
    val ctx = LocalContext.current
    // Only changes to this value re-run the fetch, because it is the effect's key. Its number
    // means nothing beyond being different from the last one.
    var reload by remember { mutableIntStateOf(0) }
    var loading by remember { mutableStateOf(true) }
    var err by remember { mutableStateOf<String?>(null) }
    var data by remember { mutableStateOf<ClientReferrals?>(null) }
    LaunchedEffect(reload) {
        // Clearing err before each fetch matters because the content branch requires err to be
        // null. Without it, a stale error would hide newly loaded data after a retry.
        loading = true; err = null
        // On failure, data keeps whatever it held before, and err holds the exception message. In
        // both the success and failure cases, loading is cleared afterwards.
        try { data = vm.repo.clientReferrals() } catch (e: Exception) { err = e.message }; loading = false
    }
    // This is resolved here in composable scope because the click lambdas below run outside
    // composition and cannot call stringResource.
    val copied = stringResource(R.string.copied)
    SubScreen(stringResource(R.string.referrals_title), onBack) {
        when {
            loading -> LoadingBlock()
            // Content shows only when there is no error and data is present. Any other state after
            // loading falls through to ErrorBlock.
            err == null && data != null -> {
                // A delegated var cannot be smart-cast, so the value is asserted non-null once and
                // kept in d.
                val d = data!!
                LazyColumn(contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    modifier = Modifier.fillMaxSize()) {
                    // The name row is added only when clientName is present. widthIn(max = 720.dp)
                    // with fillMaxWidth caps the width on wide screens, and the column's centre
                    // alignment keeps the row centred.
                    d.clientName?.let { item { Text(it, color = Spotix.mutedForeground, style = MaterialTheme.typography.titleMedium, modifier = Modifier.widthIn(max = 720.dp).fillMaxWidth()) } }
                    item {
                        val code = d.trialCode
                        SpotixCard(Modifier.widthIn(max = 720.dp).fillMaxWidth(), borderColor = Spotix.primary) {
                            Text(stringResource(R.string.referral_code), color = Spotix.mutedForeground, style = MaterialTheme.typography.labelSmall)
                            if (code == null) Text(stringResource(R.string.referral_no_code), color = Spotix.mutedForeground)
                            else {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Text(code.code, color = Spotix.foreground, fontFamily = FontFamily.Monospace, fontWeight = FontWeight.Black, fontSize = 26.sp, modifier = Modifier.weight(1f))
                                    // The comparison treats a null isActive as active. Only an
                                    // explicit false shows the inactive label and the muted
                                    // colour.
                                    Pill(if (code.isActive == false) stringResource(R.string.inactive) else stringResource(R.string.active), if (code.isActive == false) Spotix.mutedForeground else Spotix.success)
                                    IconButton(onClick = { copyToClipboard(ctx, code.code, copied) }, content = ComposableSingletonsReferralsScreen.copyIcon)
                                }
                                Spacer(Modifier.height(8.dp))
                                // The shareable link is a fixed auth address with the raw code
                                // appended as a query parameter, without encoding.
                                val link = "https://app.example/auth?code=${code.code}"
                                Text(stringResource(R.string.referral_link), color = Spotix.mutedForeground, style = MaterialTheme.typography.labelSmall)
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Text(link, color = Spotix.primaryGlow, fontFamily = FontFamily.Monospace, fontSize = 12.sp, modifier = Modifier.weight(1f))
                                    IconButton(onClick = { copyToClipboard(ctx, link, copied) }, content = ComposableSingletonsReferralsScreen.smallCopyIcon)
                                }
                                // The usage line is left out when usageCount is null. Otherwise
                                // the count fills the format argument of the string resource.
                                code.usageCount?.let { Text(stringResource(R.string.referral_uses, it), color = Spotix.mutedForeground, fontSize = 12.sp) }
                            }
                        }
                    }
                    item {
                        // When the server sends no stats, the counts are derived from the user
                        // list. For example, 5 users with 2 paid give total 5, paid 2 and free 3.
                        val st = d.stats ?: ClientReferrals.Stats(d.users.size, d.users.count { it.isPaid }, d.users.count { !it.isPaid })
                        Row(Modifier.widthIn(max = 720.dp).fillMaxWidth(), Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                            StatTile(stringResource(R.string.referral_total), "${st.total}", Spotix.foreground, Modifier.weight(1f))
                            StatTile(stringResource(R.string.referral_paid), "${st.paid}", Spotix.success, Modifier.weight(1f))
                            StatTile(stringResource(R.string.referral_free), "${st.free}", Spotix.mutedForeground, Modifier.weight(1f))
                        }
                    }
                    item(content = ComposableSingletonsReferralsScreen.referralUsersTitle)
                    // The empty block sits under the section title. The items call that follows
                    // then adds no rows.
                    if (d.users.isEmpty()) item(content = ComposableSingletonsReferralsScreen.noReferralsBlock)
                    // Rows are keyed by user id so their state follows the user when the list
                    // changes. LazyColumn requires these keys to be unique.
                    items(d.users, key = { it.id }) { u ->
                        SpotixCard(Modifier.fillMaxWidth().widthIn(max = 720.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // The shown name falls back from full name to email to id. The
                                // join-date line appears only when createdAt is set, formatted
                                // through formatDateTime.
                                Column(Modifier.weight(1f)) { Text(u.fullName ?: u.email ?: u.id, color = Spotix.foreground, fontWeight = FontWeight.Bold); u.createdAt?.let { Text(parseTimestamp(it).formatDateTime(), color = Spotix.mutedForeground, fontSize = 11.sp, fontFamily = FontFamily.Monospace) } }
                                // The pill's label and colour both follow isPaid: success colour
                                // for paid users, muted colour for free ones.
                                Pill(if (u.isPaid) stringResource(R.string.paid) else stringResource(R.string.free), if (u.isPaid) Spotix.success else Spotix.mutedForeground)
                            }
                        }
                    }
                }
            }
            else -> ErrorBlock(err) { reload++ }
        }
    }
}
