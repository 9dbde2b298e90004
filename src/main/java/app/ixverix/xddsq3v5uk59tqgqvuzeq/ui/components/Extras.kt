/*
 * Shared Compose building blocks for the app's screens: a mapping from a plan key to its display
 * name and colour, a sub-page shell with a back bar, a scrolling chip filter, a themed switch, a
 * metric tile and a note banner. The composables hold no state of their own. Selection, checked
 * state and navigation come in as parameters, and changes go back out through callbacks, so
 * callers own the state and must recompose with new values. planLabel and planColor take the same
 * plan key strings, so a caller can pair a name with its colour.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.theme.Spotix

/** Display name for a plan key; enterprise plans may carry a custom name. */
fun planLabel(plan: String?, planName: String? = null): String = when (plan) {
    "commodities" -> "Commodities"
    "pro" -> "Spotix Hunter"
    "predator" -> "Spotix Predator"
    "enterprise" -> planName?.takeIf { it.isNotBlank() } ?: "Spotix Titan"
    "admin" -> "Admin"
    "client" -> "Client"
    else -> "Free"
}

/**
 * Maps a plan key to its accent colour. pro and predator share primaryGlow, and enterprise and
 * admin share orange. null, "commodities" and any unknown key fall through to mutedForeground, so
 * planColor("commodities") is muted even though planLabel gives that key its own name.
 */
fun planColor(plan: String?): Color = when (plan) {
    "enterprise" -> Spotix.orange
    "admin" -> Spotix.orange
    "pro" -> Spotix.primaryGlow
    "predator" -> Spotix.primaryGlow
    "client" -> Spotix.accent
    else -> Spotix.mutedForeground
}

/** Full-screen sub-page shell with a back-arrow top bar. */
@Composable
fun SubScreen(
    title: String,
    onBack: () -> Unit,
    actions: @Composable () -> Unit = ComposableSingletonsExtras.emptyContent,
    content: @Composable () -> Unit,
) {
    // Intercept the system Back gesture so it calls onBack.
    BackHandler(onBack = onBack)
    PrismBackground {
        Column(
            Modifier.fillMaxSize().safeDrawingPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The arrow button and the system Back gesture both call the same onBack, so the
                // caller handles both in one place.
                IconButton(onClick = onBack, content = ComposableSingletonsExtras.backIcon)
                // weight(1f) makes the title take only the width left over after the button and
                // the actions, which keeps the actions at the right edge. maxLines = 1 cuts a long
                // title instead of growing the bar.
                Text(
                    title,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.titleLarge,
                    color = Spotix.foreground,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                )
                actions()
            }
            // The content fills the height left under the top bar, and nothing here scrolls it, so
            // long content must bring its own scrolling.
            Box(Modifier.fillMaxSize()) { content() }
        }
    }
}

/** A horizontal chip filter row (key → label). */
@Composable
fun ChipRow(
    options: List<Pair<String, String>>,
    selected: String,
    modifier: Modifier = Modifier,
    onSelect: (String) -> Unit,
) {
    // Horizontal scrolling keeps options that are wider than the screen on one line, and each
    // ChipRow remembers its own scroll position.
    Row(
        modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // A chip is highlighted by key equality. If selected matches no key, no chip is
        // highlighted, and duplicate keys would all highlight together.
        options.forEach { (key, label) ->
            val on = key == selected
            // The same RoundedCornerShape(50) is used for both clip and border, so the outline
            // follows the pill. clickable comes before padding, so the whole padded chip is the
            // tap target.
            Box(
                Modifier
                    .clip(RoundedCornerShape(50))
                    .background(if (on) Spotix.primary.copy(alpha = 0.22f) else Spotix.card)
                    .border(1.dp, if (on) Spotix.primary else Spotix.border, RoundedCornerShape(50))
                    .clickable { onSelect(key) }
                    .padding(horizontal = 14.dp, vertical = 8.dp),
            ) {
                Text(
                    label,
                    color = if (on) Spotix.primaryGlow else Spotix.mutedForeground,
                    fontSize = 13.sp,
                    fontWeight = if (on) FontWeight.Bold else FontWeight.Medium,
                )
            }
        }
    }
}

/** On/off toggle styled to the app's palette. */
@Composable
fun SpotixSwitch(
    checked: Boolean,
    enabled: Boolean = true,
    onChange: (Boolean) -> Unit,
) {
    // The switch only shows checked and reports taps through onChange, so it flips only when the
    // caller passes a new value. Colours for the disabled state are left to the SwitchDefaults
    // defaults.
    Switch(
        checked = checked,
        onCheckedChange = onChange,
        enabled = enabled,
        colors = SwitchDefaults.colors(
            checkedThumbColor = Color.White,
            checkedTrackColor = Spotix.primary,
            uncheckedThumbColor = Spotix.mutedForeground,
            uncheckedTrackColor = Spotix.muted,
            uncheckedBorderColor = Spotix.border,
        ),
    )
}

/** A small metric tile (label over a big value). */
@Composable
fun StatTile(label: String, value: String, color: Color, modifier: Modifier = Modifier) {
    // Both the label and the value are cut to one line, so a long value is truncated rather than
    // wrapping inside the tile.
    SpotixCard(modifier = modifier, padding = 12.dp) {
        Text(label, style = MaterialTheme.typography.labelSmall, color = Spotix.mutedForeground, maxLines = 1)
        Spacer(Modifier.height(4.dp))
        Text(value, fontSize = 20.sp, fontWeight = FontWeight.Bold, color = color, maxLines = 1)
    }
}

/** A coloured left-border note banner. */
@Composable
fun InfoBanner(text: String, color: Color, modifier: Modifier = Modifier) {
    // One color tints the whole banner: the background uses it at 12% alpha and the border at 40%.
    Row(
        modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Spotix.radius))
            .background(color.copy(alpha = 0.12f))
            .border(1.dp, color.copy(alpha = 0.4f), RoundedCornerShape(Spotix.radius))
            .padding(14.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The bar has a fixed 16dp height and the row aligns to the top, so it marks only the
        // start of the text, not its full height.
        Box(Modifier.width(3.dp).height(16.dp).background(color, RoundedCornerShape(2.dp)))
        Spacer(Modifier.width(10.dp))
        Text(text, style = MaterialTheme.typography.bodySmall, color = Spotix.foreground)
    }
}
