/*
 * Holds fixed Compose content for lazy-list items: a loading placeholder, an empty-state block and
 * a section heading. Each is a top-level val, so it is built once and the same lambda instance is
 * returned on every read.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.ixverix.xddsq3v5uk59tqgqvuzeq.R
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.EmptyBlock
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.LoadingBlock
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.SectionTitle

internal val analyticsLoadingItem: @Composable LazyItemScope.() -> Unit = { LoadingBlock() }

internal val analyticsEmptyItem: @Composable LazyItemScope.() -> Unit = { EmptyBlock(stringResource(R.string.no_signals), stringResource(R.string.no_signals_body)) }

/**
 * The heading's width is capped at 720 dp. When the available width is already narrower, widthIn
 * leaves it unchanged.
 */
internal val pairPerformanceTitleItem: @Composable LazyItemScope.() -> Unit = { SectionTitle(title = stringResource(R.string.pair_performance), modifier = Modifier.widthIn(max = 720.dp)) }
