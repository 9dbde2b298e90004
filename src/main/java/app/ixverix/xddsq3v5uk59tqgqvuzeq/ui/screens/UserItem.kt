/*
 * Draws one entry of a lazy list as a clickable card no wider than 720 dp. Tapping the card stores
 * its user in editing, and saveUserChanges later sets that state back to null.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.AdminUser
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.Pill
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.SpotixCard
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.planColor
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.planLabel
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.theme.Spotix

@Composable
internal fun LazyItemScope.UserItem(
    index: Int,
    items: List<Any?>,
    editing: MutableState<AdminUser?>,
) {
    // The cast assumes the entry is an AdminUser. Any other value throws ClassCastException.
    val u = items[index] as AdminUser
    SpotixCard(
        onClick = { editing.value = u },
        modifier = Modifier.widthIn(max = 720.dp).fillMaxWidth(),
        padding = 12.dp,
    ) {
        AdminUserCardBody(u)
    }
}

/** Name and e-mail of the user, with role and plan pills. */
@Composable
private fun AdminUserCardBody(u: AdminUser) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f)) {
            Text(u.profile.fullName ?: u.profile.email ?: u.profile.userId.take(8), color = Spotix.foreground, fontWeight = FontWeight.Bold)
            u.profile.email?.let { Text(it, color = Spotix.mutedForeground, fontSize = 12.sp) }
        }
        Pill(u.role, if (u.role == "admin") Spotix.orange else Spotix.mutedForeground)
        Spacer(Modifier.width(6.dp))
        Pill(planLabel(u.profile.plan, u.profile.planName), planColor(u.profile.plan))
    }
}
