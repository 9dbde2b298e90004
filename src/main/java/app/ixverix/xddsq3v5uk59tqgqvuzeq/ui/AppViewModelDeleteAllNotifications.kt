/*
 * Deletes every notification for uid, swallowing failures, and onDone always runs afterward.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui

suspend fun AppViewModel.deleteAllNotifications(uid: String, onDone: () -> Unit) {
    runCatching { repo.deleteAllNotifications(uid) }
    onDone()
}
