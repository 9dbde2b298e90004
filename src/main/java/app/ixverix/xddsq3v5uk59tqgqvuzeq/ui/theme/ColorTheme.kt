/*
 * Enumerates the selectable colour themes, each pairing a label and emoji with a primary and
 * accent colour. Two derived getters adapt those colours to the dark surfaces: glow lightens
 * primary toward white, and visibleAccent lifts only near-black accents. Both are recomputed on
 * every read, so they always track the constructor colours.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.luminance

// Selectable colour themes: each one swaps primary / accent / glow.
enum class ColorTheme(
    val label: String,
    val emoji: String,
    val primary: Color,
    val accent: Color,
) {
    Default("Vice City", "🌴", Color(0xFFFF2E88), Color(0xFF19E3D6)),
    IronMan("Iron Man", "🔴", Color(0xFFEE2B2B), Color(0xFFFFB300)),
    Captain("Captain America", "🔵", Color(0xFF257BF4), Color(0xFFE61919)),
    Hulk("Hulk", "🟢", Color(0xFF1FAD1F), Color(0xFF9B2DD2)),
    Panther("Black Panther", "🟣", Color(0xFF8033CC), Color(0xFFBFBFBF)),
    SpiderMan("Spider-Man", "🕷️", Color(0xFFEC1313), Color(0xFF256AF4)),
    Thor("Thor", "⚡", Color(0xFF2E73B8), Color(0xFFF4E225)),
    Wolverine("Wolverine", "🐺", Color(0xFFFFBF00), Color(0xFF333C4D)),
    DoctorStrange("Doctor Strange", "🔮", Color(0xFFCF4517), Color(0xFFE8BA30)),
    /**
     * Deadpool's accent has a luminance near 0.02, below the 0.06 cutoff, so visibleAccent shows
     * it mixed halfway to white.
     */
    Deadpool("Deadpool", "💀", Color(0xFFCF1717), Color(0xFF262626)),
    Venom("Venom", "🖤", Color(0xFF262626), Color(0xFF2EB8B8)),
    Loki("Loki", "🐍", Color(0xFF1B9844), Color(0xFFF2CC0D)),
    WarMachine("War Machine", "⚙️", Color(0xFF4C5967), Color(0xFF269DD9)),
    Groot("Groot", "🌿", Color(0xFF86592D), Color(0xFF5CB82E));

    /** Lighter glow version of [primary]. */
    val glow: Color get() = when (this) {
        // Default keeps a fixed glow. Other themes blend primary toward white by 55% when its
        // luminance is under 0.08, as with Venom's near-black primary, and by 30% otherwise.
        Default -> Color(0xFFFF7AB0)
        else -> lerp(
            primary,
            Color(0xFFFFFFFF),
            if (primary.luminance() < 0.08f) 0.55f else 0.30f,
        )
    }

    /** [accent] lifted toward white when it would be invisible on dark surfaces. */
    val visibleAccent: Color get() =
        if (accent.luminance() < 0.06f) lerp(accent, Color(0xFFFFFFFF), 0.5f) else accent
}
