/*
 * Defines deep-link redirects for sign-in and password reset, and recognizes incoming recovery
 * links.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.data

import android.net.Uri

/** Redirect used by auth flows. */
const val AUTH_REDIRECT = "spotix://auth"

/** Redirect used by password reset. */
const val RESET_REDIRECT = "spotix://reset-password"

/**
 * Matches the reset host, any path containing reset-password, or a fragment containing
 * type=recovery.
 */
fun Uri.isRecoveryLink(): Boolean =
    host == "reset-password" || path?.contains("reset-password") == true ||
        fragment?.contains("type=recovery") == true
