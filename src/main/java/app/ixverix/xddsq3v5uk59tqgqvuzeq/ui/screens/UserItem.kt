/*
 * Draws one entry of a lazy list as a clickable card no wider than 720 dp. Tapping the card stores
 * its user in editing, and saveUserChanges later sets that state back to null.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.AdminUser
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.SpotixCard

@Composable
private fun LazyItemScope.UserItem(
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
