/*
 * Lists the main tabs, each pairing a string resource id for its title with a Material icon. The
 * declaration order fixes each entry's ordinal and the order that entries returns them in:
 * Dashboard, Signals, Analytics, Trading and then Settings. Reordering the entries changes both.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.TrendingUp
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.Settings
import androidx.compose.ui.graphics.vector.ImageVector
import app.ixverix.xddsq3v5uk59tqgqvuzeq.R

enum class MainTab(val titleRes: Int, val icon: ImageVector) {
    Dashboard(R.string.dashboard, Icons.Filled.Dashboard),
    Signals(R.string.signals, Icons.AutoMirrored.Filled.TrendingUp),
    Analytics(R.string.analytics, Icons.Filled.BarChart),
    Trading(R.string.trading, Icons.Filled.AccountBalanceWallet),
    Settings(R.string.settings, Icons.Filled.Settings),
}
