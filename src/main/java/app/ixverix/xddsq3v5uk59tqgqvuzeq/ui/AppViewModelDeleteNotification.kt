/*
 * Deletes one notification by id, ignoring failures, and onDone runs either way.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui

suspend fun AppViewModel.deleteNotification(id: String, onDone: () -> Unit) {
    runCatching { repo.deleteNotification(id) }
    onDone()
}
