/*
 * Defines reusable Compose content that takes no parameters, for dashboard list items, button rows
 * and small icons. Lambdas with a LazyItemScope receiver fit lazy-list item slots, those with a
 * RowScope receiver fit button content, and the plain ones fit icon slots. Colours come from the
 * Spotix theme object. Strings are resolved with stringResource at composition time, so they
 * follow the current locale.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AdminPanelSettings
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.CandlestickChart
import androidx.compose.material.icons.filled.FlashOn
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ixverix.xddsq3v5uk59tqgqvuzeq.R
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.EmptyBlock
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.LoadingBlock
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.theme.Spotix

internal val dashboardLoadingItem: @Composable LazyItemScope.() -> Unit = { LoadingBlock() }

internal val seeAllButtonContent: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.see_all), color = Spotix.primaryGlow) }

/**
 * This shows the same two strings as the analytics empty item.
 */
internal val dashboardEmptyItem: @Composable LazyItemScope.() -> Unit = { EmptyBlock(stringResource(R.string.no_signals), stringResource(R.string.no_signals_body)) }

/**
 * The icon has a null content description, so accessibility services announce only the text label
 * beside it. A fixed 6 dp spacer separates the icon from the label.
 */
internal val candlePatternsButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Filled.CandlestickChart, null, Modifier.size(16.dp), tint = Spotix.foreground)
    Spacer(Modifier.width(6.dp))
    Text(stringResource(R.string.candle_patterns), color = Spotix.foreground, fontSize = 12.sp)
}

internal val adminButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Filled.AdminPanelSettings, null, Modifier.size(16.dp), tint = Spotix.foreground)
    Spacer(Modifier.width(6.dp))
    Text(stringResource(R.string.admin_word), color = Spotix.foreground, fontSize = 12.sp)
}

/**
 * Both small icons are 13 dp and differ only in glyph and tint: orange for FlashOn and cyan for
 * BarChart.
 */
internal val flashOnIcon: @Composable () -> Unit = { Icon(Icons.Filled.FlashOn, null, Modifier.size(13.dp), tint = Spotix.orange) }

internal val barChartIcon: @Composable () -> Unit = { Icon(Icons.Filled.BarChart, null, Modifier.size(13.dp), tint = Spotix.cyan) }
