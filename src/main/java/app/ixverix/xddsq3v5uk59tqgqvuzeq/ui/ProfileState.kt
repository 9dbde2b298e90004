/*
 * The signed-in user's profile as the screens observe it; null until it has loaded (or when
 * signed out).
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui

import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.Profile

data class ProfileState(val profile: Profile? = null)
