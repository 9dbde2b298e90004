/*
 * The app's basic Compose pieces: the shared backdrop, cards, pills, titles, the loading, error and
 * empty blocks, the gradient button, the gauge ring and the signal card, plus the text formatters
 * for prices, percentages, dates and durations and a signal's status label and colour. Like
 * Extras.kt they hold no state of their own; values come in as parameters and taps go out through
 * callbacks. Numbers are formatted with Locale.US so a dot is the decimal separator everywhere.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.TrendingDown
import androidx.compose.material.icons.automirrored.filled.TrendingUp
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ixverix.xddsq3v5uk59tqgqvuzeq.R
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.Signal
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.theme.Spotix
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.theme.priceStyle
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToLong

/** Full-screen backdrop: the current city under a dark prism wash, with the content on top. */
@Composable
fun PrismBackground(content: @Composable () -> Unit) {
    // Leaving a screen draws the next city, so the following screen shows another one.
    DisposableEffect(Unit) { onDispose { CityBackdrops.next() } }
    Box(Modifier.fillMaxSize().background(Spotix.background)) {
        ComposableSingletonsComponents.cityImage(CityBackdrops.all[CityBackdrops.index].first)
        Box(
            Modifier.fillMaxSize().background(
                Brush.verticalGradient(
                    listOf(Spotix.background.copy(alpha = 0.55f), Spotix.background.copy(alpha = 0.85f), Spotix.background),
                ),
            ),
        )
        Box(
            Modifier.fillMaxSize().background(
                Brush.linearGradient(
                    listOf(Spotix.primary.copy(alpha = 0.16f), Color.Transparent, Spotix.accent.copy(alpha = 0.10f)),
                ),
            ),
        )
        content()
    }
}

/** The app's card: rounded, bordered, optionally glowing and tappable. */
@Composable
fun SpotixCard(
    modifier: Modifier = Modifier,
    padding: Dp = 16.dp,
    glow: Color? = null,
    borderColor: Color? = null,
    onClick: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    val shape = RoundedCornerShape(Spotix.radius)
    // A glow tints the shadow, the top of the background and, unless borderColor is given, the
    // border.
    Column(
        modifier
            .then(if (glow != null) Modifier.shadow(14.dp, shape, ambientColor = glow, spotColor = glow) else Modifier)
            .clip(shape)
            .background(if (glow != null) Brush.verticalGradient(listOf(glow.copy(alpha = 0.16f), Spotix.card)) else SolidColor(Spotix.card))
            .border(1.dp, borderColor ?: glow?.copy(alpha = 0.5f) ?: Spotix.border, shape)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(padding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        content = content,
    )
}

/** Hero card over the sunset banner and gradient. */
@Composable
fun SunsetHeroCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    Box(modifier.clip(RoundedCornerShape(Spotix.radius)).background(Brush.linearGradient(Spotix.sunset))) {
        Image(
            painterResource(R.drawable.vice_sunset_banner), null,
            Modifier.matchParentSize(), contentScale = ContentScale.Crop, alpha = 0.6f,
        )
        Column(Modifier.fillMaxWidth().padding(20.dp), content = content)
    }
}

/** A small rounded tag tinted with [color]. */
@Composable
fun Pill(text: String, color: Color) {
    Text(
        text,
        Modifier
            .clip(RoundedCornerShape(50))
            .background(color.copy(alpha = 0.15f))
            .border(1.dp, color.copy(alpha = 0.4f), RoundedCornerShape(50))
            .padding(horizontal = 10.dp, vertical = 4.dp),
        color = color,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold,
        maxLines = 1,
    )
}

/** Heading above a group of cards. */
@Composable
fun SectionTitle(title: String, modifier: Modifier = Modifier) {
    Text(
        title,
        modifier.fillMaxWidth().padding(top = 8.dp, bottom = 2.dp),
        style = MaterialTheme.typography.titleMedium,
        color = Spotix.foreground,
        fontWeight = FontWeight.Bold,
    )
}

/** Centred spinner for a list that is loading. */
@Composable
fun LoadingBlock() {
    Box(Modifier.fillMaxWidth().padding(vertical = 32.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = Spotix.primary)
    }
}

/** A failed load: what went wrong, when known, and a retry button. */
@Composable
fun ErrorBlock(message: String?, onRetry: () -> Unit) {
    Column(
        Modifier.fillMaxWidth().padding(vertical = 24.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(stringResource(R.string.error_loading), style = MaterialTheme.typography.titleMedium, color = Spotix.destructive)
        if (message != null) Text(message, style = MaterialTheme.typography.bodySmall, color = Spotix.mutedForeground, textAlign = TextAlign.Center)
        Button(
            onClick = onRetry,
            colors = ButtonDefaults.buttonColors(containerColor = Spotix.primary, contentColor = Color.White),
            content = ComposableSingletonsComponents.retryLabel,
        )
    }
}

/** An empty list: a title and a line of explanation; without arguments it speaks of signals. */
@Composable
fun EmptyBlock(
    title: String = stringResource(R.string.no_signals),
    body: String = stringResource(R.string.no_signals_body),
) {
    Column(
        Modifier.fillMaxWidth().padding(vertical = 32.dp, horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(title, style = MaterialTheme.typography.titleMedium, color = Spotix.foreground, textAlign = TextAlign.Center)
        Text(body, style = MaterialTheme.typography.bodySmall, color = Spotix.mutedForeground, textAlign = TextAlign.Center)
    }
}

/** Outlined text field colours on the dark card surface, focused in the primary colour. */
@Composable
fun spotixFieldColors(): TextFieldColors = OutlinedTextFieldDefaults.colors(
    focusedTextColor = Spotix.foreground,
    unfocusedTextColor = Spotix.foreground,
    focusedContainerColor = Spotix.card,
    unfocusedContainerColor = Spotix.card,
    focusedBorderColor = Spotix.primary,
    unfocusedBorderColor = Spotix.border,
    cursorColor = Spotix.primary,
    focusedLabelColor = Spotix.primaryGlow,
    unfocusedLabelColor = Spotix.mutedForeground,
    focusedPlaceholderColor = Spotix.mutedForeground,
    unfocusedPlaceholderColor = Spotix.mutedForeground,
)

/** Full-width primary action on the primary gradient; a spinner replaces the text while loading. */
@Composable
fun GradientButton(text: String, onClick: () -> Unit, enabled: Boolean = true, loading: Boolean = false) {
    Box(
        Modifier
            .fillMaxWidth()
            .height(54.dp)
            .alpha(if (enabled) 1f else 0.5f)
            .clip(RoundedCornerShape(Spotix.radius))
            .background(Brush.horizontalGradient(listOf(Spotix.primary, Spotix.primaryGlow)))
            .clickable(enabled = enabled && !loading, role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        if (loading) CircularProgressIndicator(Modifier.size(22.dp), color = Color.White, strokeWidth = 2.dp)
        else Text(text, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * A tappable ring filled to [fraction] with an icon and [count] inside and the label under it;
 * [size] is the ring's diameter in dp and [today] today's count.
 */
@Composable
fun GaugeRing(
    fraction: Float,
    count: String,
    color: Color,
    icon: ImageVector,
    label: String,
    size: Float,
    selected: Boolean,
    today: Int,
    onClick: () -> Unit,
) {
    Column(
        Modifier.clip(RoundedCornerShape(12.dp)).clickable(onClick = onClick).padding(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(Modifier.size(size.dp), contentAlignment = Alignment.Center) {
            Canvas(Modifier.fillMaxSize()) {
                val stroke = (if (selected) 6.dp else 4.dp).toPx()
                val inset = Offset(stroke / 2, stroke / 2)
                val arc = Size(this.size.width - stroke, this.size.height - stroke)
                drawArc(color.copy(alpha = 0.18f), 0f, 360f, false, inset, arc, style = Stroke(stroke))
                drawArc(color, -90f, 360f * fraction.coerceIn(0f, 1f), false, inset, arc, style = Stroke(stroke, cap = StrokeCap.Round))
            }
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(icon, null, Modifier.size(16.dp), tint = color)
                Text(count, color = Spotix.foreground, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
        }
        Spacer(Modifier.height(4.dp))
        Text(label, style = MaterialTheme.typography.labelSmall, color = if (selected) color else Spotix.mutedForeground, maxLines = 1)
        if (today > 0) Text("+$today", color = color, fontSize = 10.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * One signal in a list: symbol, direction and status, its three levels, the live price of a
 * pending signal, and more detail when [expanded]. In [selectionMode] it shows whether it is
 * [selected] and offers delete.
 */
@Composable
fun SignalCard(
    signal: Signal,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    expanded: Boolean = false,
    selectionMode: Boolean = false,
    selected: Boolean = false,
    livePrice: Double? = null,
    onPriceTick: (() -> Unit)? = null,
    onDelete: () -> Unit = {},
) {
    val accent = if (signal.isLong) Spotix.success else Spotix.destructive
    SpotixCard(modifier.fillMaxWidth(), padding = 14.dp, borderColor = if (selected) Spotix.primary else null, onClick = onClick) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (selectionMode) {
                Icon(
                    if (selected) Icons.Filled.CheckCircle else Icons.Filled.RadioButtonUnchecked, null,
                    Modifier.size(22.dp), tint = if (selected) Spotix.primary else Spotix.mutedForeground,
                )
                Spacer(Modifier.width(10.dp))
            }
            Box(
                Modifier.size(38.dp).clip(RoundedCornerShape(12.dp)).background(accent.copy(alpha = 0.15f)),
                contentAlignment = Alignment.Center,
            ) { Icon(if (signal.isLong) Icons.AutoMirrored.Filled.TrendingUp else Icons.AutoMirrored.Filled.TrendingDown, null, tint = accent) }
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
                Text(signal.symbol.uppercase(), style = MaterialTheme.typography.titleMedium, color = Spotix.foreground)
                Text(signal.createdMillis.formatDateTime(), style = MaterialTheme.typography.labelSmall, color = Spotix.mutedForeground)
            }
            Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Pill(signal.direction.uppercase(), accent)
                Pill(signal.statusLabel(), signal.statusColor())
            }
            if (selectionMode) {
                Spacer(Modifier.width(8.dp))
                IconButton(onClick = onDelete, modifier = Modifier.size(36.dp).clip(CircleShape).background(Spotix.destructive), content = ComposableSingletonsComponents.deleteIcon)
            }
        }
        Spacer(Modifier.height(12.dp))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            LevelCell(stringResource(R.string.entry_word), signal.entryPrice.formatPrice(), Spotix.foreground)
            LevelCell(stringResource(R.string.target_word), signal.takeProfit.formatPrice(), Spotix.success)
            LevelCell(stringResource(R.string.stop_word), signal.stopLoss.formatPrice(), Spotix.destructive)
        }
        // Only pending signals follow the market, where the caller follows their price (onPriceTick);
        // the refresh icon is dimmed until a price came in.
        if (signal.status == "pending" && onPriceTick != null) {
            Spacer(Modifier.height(8.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.live_price), style = MaterialTheme.typography.bodySmall, color = Spotix.mutedForeground, modifier = Modifier.weight(1f))
                Text(livePrice?.formatPrice() ?: "—", style = priceStyle, color = Spotix.orange)
                IconButton(
                    onClick = onPriceTick,
                    content = if (livePrice != null) ComposableSingletonsComponents.refreshIcon else ComposableSingletonsComponents.mutedRefreshIcon,
                )
            }
        }
        if (expanded) {
            Spacer(Modifier.height(8.dp))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                LevelCell(stringResource(R.string.confidence), signal.confidence.formatPercent(0), Spotix.primaryGlow)
                signal.timeframe?.let { LevelCell(stringResource(R.string.timeframe), it, Spotix.foreground) }
                signal.pnlPercent?.let { if (signal.status != "pending") LevelCell(stringResource(R.string.result), it.formatPercent(2), if (it >= 0) Spotix.success else Spotix.destructive) }
            }
        }
    }
}

@Composable
private fun LevelCell(label: String, value: String, color: Color) {
    Column {
        Text(label, style = MaterialTheme.typography.labelSmall, color = Spotix.mutedForeground)
        Text(value, style = priceStyle, color = color)
    }
}

/** Localised name of the signal's status. */
@Composable
fun Signal.statusLabel(): String = stringResource(
    when (status) {
        "successful" -> R.string.status_successful
        "unsuccessful" -> R.string.status_unsuccessful
        "expired" -> R.string.status_expired
        else -> R.string.status_pending
    },
)

/** Status colour, matching the signals screen's rings. */
fun Signal.statusColor(): Color = when (status) {
    "successful" -> Spotix.success
    "unsuccessful" -> Spotix.destructive
    "expired" -> Spotix.primaryGlow
    "pending" -> Spotix.orange
    else -> Spotix.mutedForeground
}

/** Price with more decimals the smaller it is: 64,250.50, 1.2345, 0.000123. */
fun Double.formatPrice(): String = String.format(
    Locale.US,
    when {
        abs(this) >= 1000 -> "%,.2f"
        abs(this) >= 1 -> "%.4f"
        else -> "%.6f"
    },
    this,
)

// Also called as formatPrice(x); the JVM name keeps it apart from the extension above.
@JvmName("formatPriceOf")
fun formatPrice(value: Double): String = value.formatPrice()

/** A value already in percent, e.g. 62.5.formatPercent(1) is "62.5%". */
fun Double.formatPercent(decimals: Int): String = String.format(Locale.US, "%.${decimals}f%%", this)

@JvmName("formatPercentOf")
fun formatPercent(value: Double, decimals: Int): String = value.formatPercent(decimals)

/** Epoch millis as local "yyyy-MM-dd HH:mm". */
fun Long.formatDateTime(): String = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Date(this))

/** Minutes as "45m", "2h 05m" or "3d 4h". */
fun Double.formatDuration(): String {
    val m = roundToLong()
    return when {
        m < 60 -> "${m}m"
        m < 1440 -> String.format(Locale.US, "%dh %02dm", m / 60, m % 60)
        else -> "${m / 1440}d ${m % 1440 / 60}h"
    }
}
