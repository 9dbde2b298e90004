package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import androidx.annotation.StringRes
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** One ring of the signals screen: its label, tint, icon and today's value. */
internal data class SignalRing(
  val key: String,
  @StringRes val labelRes: Int,
  val color: Color,
  val icon: ImageVector,
  val today: Int,
)
