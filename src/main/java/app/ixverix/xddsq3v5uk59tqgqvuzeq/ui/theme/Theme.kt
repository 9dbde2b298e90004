/*
 * Builds the Material 3 theme from the Spotix tokens: a poster-font typography, a dark colour
 * scheme and rounded shapes. AppTheme is the entry point and passes all three to MaterialTheme for
 * its content. Because spotixColors reads Spotix getters backed by colorTheme state, the scheme is
 * rebuilt during composition and follows theme switches.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ixverix.xddsq3v5uk59tqgqvuzeq.R

/**
 * Private, and used only by priceStyle.
 */
private val mono = FontFamily.Monospace
/**
 * Anton is registered only at normal weight, and every style that uses it also asks for italic.
 */
val poster: FontFamily = FontFamily(Font(R.font.anton_regular, FontWeight.Normal)) // Anton — poster

/**
 * Display and headline roles use the poster face in italic with slight letter spacing. Title and
 * label roles differ from body roles only by weight. displayLarge, displayMedium and headlineLarge
 * are not passed, so they keep the Typography constructor defaults.
 */
val spotixTypography = Typography(
    displaySmall = TextStyle(fontSize = 42.sp, fontStyle = FontStyle.Italic, fontFamily = poster, letterSpacing = 0.5.sp),
    headlineMedium = TextStyle(fontSize = 28.sp, fontStyle = FontStyle.Italic, fontFamily = poster, letterSpacing = 0.5.sp),
    headlineSmall = TextStyle(fontSize = 23.sp, fontStyle = FontStyle.Italic, fontFamily = poster, letterSpacing = 0.4.sp),
    titleLarge = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.Bold),
    titleMedium = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.SemiBold),
    titleSmall = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.SemiBold),
    bodyLarge = TextStyle(fontSize = 16.sp),
    bodyMedium = TextStyle(fontSize = 14.sp),
    bodySmall = TextStyle(fontSize = 12.sp),
    labelLarge = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.SemiBold),
    labelMedium = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Medium),
    labelSmall = TextStyle(fontSize = 10.sp, fontWeight = FontWeight.Medium, letterSpacing = 0.6.sp),
)

// Monospace price text.
val priceStyle = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.SemiBold, fontFamily = mono)
// Big number / balance — Anton poster.
val moneyStyle = TextStyle(fontSize = 38.sp, fontStyle = FontStyle.Italic, fontFamily = poster, letterSpacing = 0.5.sp)

// Single dark scheme; primary and accent follow the selected ColorTheme via Spotix.
private fun spotixColors(): ColorScheme = darkColorScheme(
    primary = Spotix.primary,
    onPrimary = Spotix.background,
    primaryContainer = Spotix.primary.copy(alpha = 0.2f),
    onPrimaryContainer = Spotix.primaryGlow,
    secondary = Spotix.accent,
    onSecondary = Spotix.background,
    secondaryContainer = Spotix.secondary,
    onSecondaryContainer = Spotix.foreground,
    tertiary = Spotix.orange,
    background = Spotix.background,
    onBackground = Spotix.foreground,
    surface = Spotix.background,
    onSurface = Spotix.foreground,
    surfaceVariant = Spotix.secondary,
    onSurfaceVariant = Spotix.mutedForeground,
    error = Color(0xFFE5484D),
    onError = Spotix.foreground,
    outline = Spotix.border,
    outlineVariant = Spotix.border,
    surfaceContainer = Spotix.card,
    surfaceContainerHigh = Spotix.secondary,
    surfaceContainerHighest = Spotix.muted,
    surfaceContainerLow = Spotix.card,
    surfaceContainerLowest = Spotix.background,
)

/**
 * Wrap screens in this so Material components pick up the Spotix colours, typography and shapes.
 * Corners are 10dp for small, 18dp for medium via Spotix.radius, and 20dp for large.
 */
@Composable
fun AppTheme(content: @Composable () -> Unit) {
    // spotixColors() runs on each composition of AppTheme. Its reads of colorTheme make AppTheme
    // recompose with a fresh scheme when the theme changes.
    MaterialTheme(
        colorScheme = spotixColors(),
        shapes = Shapes(
            small = RoundedCornerShape(10.dp),
            medium = RoundedCornerShape(Spotix.radius),
            large = RoundedCornerShape(20.dp),
        ),
        typography = spotixTypography,
        content = content,
    )
}
