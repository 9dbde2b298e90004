/*
 * Marks all of uid's notifications read, ignoring failures, then always calls onDone.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui

suspend fun AppViewModel.markAllNotificationsRead(uid: String, onDone: () -> Unit) {
    runCatching { repo.markAllNotificationsRead(uid) }
    onDone()
}
