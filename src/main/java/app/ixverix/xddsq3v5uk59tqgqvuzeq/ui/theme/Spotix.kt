/*
 * Holds the app's colour and shape tokens in one singleton: fixed surface, neutral and semantic
 * colours, a corner radius, and three colours resolved from the current colorTheme. Assigning
 * colorTheme is the single switch that retints primary, primaryGlow and accent everywhere they are
 * read.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.theme

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Design tokens.
 * `primary` + `accent` react to the selected colour theme (ColorTheme).
 */
object Spotix {
    // Surfaces, shared by every theme.
    val background = Color(0xFF120A1F)
    val card = Color(0xFF1E1230)
    val secondary = Color(0xFF2A1A40)
    val muted = Color(0xFF33204D)
    val border = Color(0xFF3A2552)

    // Neutrals shared by every theme.
    val foreground = Color(0xFFFFF1E6)
    val mutedForeground = Color(0xFFB49CC8)

    // Theme-dynamic.
    var colorTheme by mutableStateOf(ColorTheme.Default)
    /**
     * These are getters over Compose state, so any composition that reads them is recomposed with
     * the new values when colorTheme is reassigned.
     */
    val primary: Color get() = colorTheme.primary // hot-pink by default
    val primaryGlow: Color get() = colorTheme.glow // lighter primary
    val accent: Color get() = colorTheme.visibleAccent // teal by default

    // Semantic colours, fixed across themes.
    val success = Color(0xFF19E3D6)
    val destructive = Color(0xFFFF3B5C)
    val orange = Color(0xFFFFB02E)
    val cyan = Color(0xFF19E3D6)
    val pink = Color(0xFFFF2E88)
    val coral = Color(0xFFFF6B4A)

    // Pink → coral → orange gradient.
    val sunset: List<Color> get() = listOf(pink, coral, orange)

    val radius = 18.dp
}
