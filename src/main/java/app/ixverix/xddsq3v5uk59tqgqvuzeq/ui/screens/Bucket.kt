/*
 * Counts wins, losses and pending results under one key, with derived totals and a win rate. What
 * the key holds depends on the caller: "all", a base symbol, an hour number 0–23, or a slot 0–3.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

internal data class Bucket(
    val key: String,
    val wins: Int,
    val losses: Int,
    val pending: Int,
) {
    val resolved: Int get() = wins + losses
    val total: Int get() = resolved + pending
    /**
     * Only resolved results count toward the rate, so pending is left out. For example, 3 wins and
     * 1 loss give 75.0. When nothing is resolved the rate is 0.0 instead of a division by zero.
     */
    val rate: Double get() = if (resolved > 0) wins * 100.0 / resolved else 0.0
}
