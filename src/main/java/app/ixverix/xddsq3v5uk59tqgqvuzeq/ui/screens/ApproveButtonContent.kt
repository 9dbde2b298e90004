/*
 * Supplies the inner content of an approve button as a composable row lambda. While work is in
 * progress it shows a small spinner; otherwise it shows a check icon, a gap and the approve label.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.ixverix.xddsq3v5uk59tqgqvuzeq.R
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.theme.Spotix

internal class ApproveButtonContent(
    private val working: Boolean,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // working is fixed when the object is built, so a new instance is needed when the busy
        // state changes. The spinner replaces the icon and label rather than sitting beside them.
        if (working) {
            CircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                strokeWidth = 2.dp,
                color = Spotix.foreground,
            )
        } else {
            Icon(Icons.Filled.Check, null, modifier = Modifier.size(16.dp))
            Spacer(Modifier.width(6.dp))
            Text(stringResource(R.string.approve))
        }
    }
}
