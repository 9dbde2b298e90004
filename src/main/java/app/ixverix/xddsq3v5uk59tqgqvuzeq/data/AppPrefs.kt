/*
 * Names the preferences file and its keys, so every reader and writer uses identical strings.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.data

/** Preferences file name and keys. */
object AppPrefs {
    const val NAME = "spotix_prefs"
    const val COLOR_THEME = "color-theme"
    const val SIGNAL_ALERTS = "signal_alerts"
    const val LAST_SEEN_SIGNAL = "last_seen_signal"
    const val BIOMETRIC_LOCK = "biometric_lock"
}
