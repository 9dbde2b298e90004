/*
 * Outcome of a gated sign-in: success, blocked (locked or paused) with the server's message, or failed.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.data

sealed class SignInResult {
    data object Success : SignInResult()
    data class Blocked(val status: String, val message: String) : SignInResult()
    data class Failed(val message: String) : SignInResult()
}
