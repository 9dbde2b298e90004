/*
 * Adds a row of theme swatches to a lazy list, each a circle filled with a gradient from the
 * theme's primary to its accent color. Tapping a swatch gives haptic feedback and hands the theme
 * to the view model. The highlight is worked out only by comparing each theme with the passed-in
 * current one, so it moves once the caller supplies the new current theme.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.AppViewModel
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.theme.ColorTheme
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.theme.Spotix

// One selectable swatch per color theme; the current one gets a thicker white ring.
internal fun LazyListScope.settingsThemeItems(
    themes: List<ColorTheme>,
    current: ColorTheme,
    haptics: HapticFeedback,
    vm: AppViewModel,
) {
    items(themes) { theme ->
        val selected = theme == current
        Column(
            modifier = Modifier.width(64.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(
                modifier = Modifier
                    .size(52.dp)
                    .clip(CircleShape)
                    .border(
                        width = if (selected) 3.dp else 1.dp,
                        color = if (selected) Color.White else Spotix.border,
                        shape = CircleShape,
                    )
                    .background(Brush.linearGradient(listOf(theme.primary, theme.accent)))
                    .clickable {
                        haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                        vm.setColorTheme(theme)
                    },
                contentAlignment = Alignment.Center,
            ) {
                Text(theme.emoji, fontSize = 18.sp)
            }
            Spacer(Modifier.height(4.dp))
            Text(
                text = theme.label,
                color = if (selected) Spotix.foreground else Spotix.mutedForeground,
                fontSize = 10.sp,
                maxLines = 1,
            )
        }
    }
}
