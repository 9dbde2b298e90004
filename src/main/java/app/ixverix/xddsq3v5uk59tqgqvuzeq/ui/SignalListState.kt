/*
 * State of one status list of signals: the pages loaded so far, whether a load runs, the last
 * error, whether a first load has finished and whether the last page was reached.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui

import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.Signal

data class SignalListState(
    val items: List<Signal> = emptyList(),
    val loading: Boolean = false,
    val error: String? = null,
    val loadedOnce: Boolean = false,
    val endReached: Boolean = false,
)
