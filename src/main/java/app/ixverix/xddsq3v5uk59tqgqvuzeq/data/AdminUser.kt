/*
 * Pairs an AdminProfile with a role held as a plain, unchecked String.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.data

data class AdminUser(
    val profile: AdminProfile,
    val role: String
)
