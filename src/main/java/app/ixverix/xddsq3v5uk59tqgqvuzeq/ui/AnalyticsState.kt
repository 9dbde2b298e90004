/*
 * Immutable analytics screen state: chosen period, loading flag, optional error text, and loaded
 * signals.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui

import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.Signal

/**
 * Defaults describe the starting state: loading, with no error and no signals yet.
 */
data class AnalyticsState(
  val period: Period = Period.D30,
  val loading: Boolean = true,
  val error: String? = null,
  val signals: List<Signal> = emptyList()
)

/** Analytics periods: how many days back the signals are read, or all of them (null). */
enum class Period(val days: Int?) { D7(7), D30(30), D90(90), ALL(null) }
