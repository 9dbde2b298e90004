package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import androidx.compose.ui.graphics.Color

private data class ExchangeRow(
    val id: String,
    val label: String,
    val brandColor: Color,
)
