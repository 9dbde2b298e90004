/*
 * The biometric app lock: whether it is on (kept in AppPrefs.BIOMETRIC_LOCK), whether the device
 * can use it, and the lock itself as Compose state that AppNavigation observes. MainActivity holds
 * the lock through lockIfEnabled when the app starts and when it returns from the background; a
 * successful BiometricPrompt releases it.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.security

import android.content.Context
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.ixverix.xddsq3v5uk59tqgqvuzeq.R
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.AppPrefs

object AppLock {
    private const val AUTHENTICATORS = BiometricManager.Authenticators.BIOMETRIC_WEAK

    var locked by mutableStateOf(false)
        private set

    private fun prefs(ctx: Context) = ctx.getSharedPreferences(AppPrefs.NAME, Context.MODE_PRIVATE)

    fun isEnabled(ctx: Context): Boolean = prefs(ctx).getBoolean(AppPrefs.BIOMETRIC_LOCK, false)

    fun setEnabled(ctx: Context, enabled: Boolean) {
        prefs(ctx).edit().putBoolean(AppPrefs.BIOMETRIC_LOCK, enabled).apply()
    }

    fun available(ctx: Context): Boolean =
        BiometricManager.from(ctx).canAuthenticate(AUTHENTICATORS) == BiometricManager.BIOMETRIC_SUCCESS

    /** Holds the lock when it is turned on; called at app start and on return from the background. */
    fun lockIfEnabled(ctx: Context) {
        if (isEnabled(ctx)) locked = true
    }

    fun release() {
        locked = false
    }

    /**
     * Shows the biometric prompt. Success releases the lock and calls back with null; an error
     * (including cancel) calls back with its message.
     */
    fun authenticate(activity: FragmentActivity, title: String, subtitle: String, onResult: (String?) -> Unit) {
        val callback = object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                release()
                onResult(null)
            }

            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                onResult(errString.toString())
            }
        }
        val info = BiometricPrompt.PromptInfo.Builder()
            .setTitle(title)
            .setSubtitle(subtitle)
            .setNegativeButtonText(activity.getString(R.string.cancel))
            .setAllowedAuthenticators(AUTHENTICATORS)
            .build()
        BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), callback).authenticate(info)
    }
}
