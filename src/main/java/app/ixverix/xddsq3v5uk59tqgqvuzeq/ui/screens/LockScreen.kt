/*
 * Shows a full-screen unlock screen for a signed-in account and routes every unlock attempt
 * through the local tryUnlock, which calls AppLock.authenticate. The launch effect, the pulsing
 * fingerprint circle and the Unlock button all call tryUnlock. It clears the error state and, if
 * the attempt fails, refills it with the message shown under the email. A null callback result
 * only produces a haptic tick, since nothing in this composable removes the lock on success.
 * Sign-out is passed straight back to the caller through onSignOut.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import app.ixverix.xddsq3v5uk59tqgqvuzeq.R
import app.ixverix.xddsq3v5uk59tqgqvuzeq.security.AppLock
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.theme.Spotix

/**
 * Full-screen lock overlay. Back sends the app to the background instead of
 * leaving the lock, and authentication is requested as soon as it appears.
 */
@Composable
fun LockScreen(email: String, onSignOut: () -> Unit) {
    val context = LocalContext.current
    // The as? cast gives null when the host context is not a FragmentActivity; then tryUnlock
    // returns at once and Back does nothing, so the screen stays up with no prompt.
    val activity = context as? FragmentActivity
    val haptics = LocalHapticFeedback.current
    // Holds the message from the last failed attempt; null hides the red error line.
    var error by remember { mutableStateOf<String?>(null) }

    // Resolved here during composition because stringResource is composable and cannot be called
    // from tryUnlock, which is a plain function run from effects and click handlers.
    val promptTitle = stringResource(R.string.unlock_title)
    val promptSubtitle = stringResource(R.string.unlock_subtitle)

    fun tryUnlock() {
        if (activity == null) return
        // Cleared before each attempt so a stale message is not left on screen while a new prompt
        // is showing.
        error = null
        // The callback receives null on success and a message otherwise.
        AppLock.authenticate(activity, promptTitle, promptSubtitle) { message ->
            if (message == null) {
                // Success only triggers haptic feedback here.
                haptics.performHapticFeedback(HapticFeedbackType.LongPress)
            } else {
                error = message
            }
        }
    }

    // Prompt as soon as the lock appears.
    LaunchedEffect(Unit) { tryUnlock() }

    // Back moves the app to the background instead of dismissing the lock.
    BackHandler(enabled = true) { activity?.moveTaskToBack(true) }

    // Gentle pulse on the fingerprint glyph.
    val pulse = rememberInfiniteTransition(label = "pulse")
    // Reverse mirrors the 1200 ms tween, so scale goes 1 → 1.08 → 1 over a 2400 ms cycle.
    val scale by pulse.animateFloat(
        initialValue = 1f,
        targetValue = 1.08f,
        animationSpec = infiniteRepeatable(
            animation = tween(1200),
            repeatMode = RepeatMode.Reverse
        ),
        label = "scale"
    )

    // The three colour stops are evenly spaced and the last two are equal. The 18% primary tint
    // therefore fades into the background over the top third of the screen and stays flat below
    // it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(
                        Spotix.primary.copy(alpha = 0.18f),
                        Spotix.background,
                        Spotix.background
                    )
                )
            )
            .clickable(enabled = false) {},
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            Text(
                "SPOTIX",
                color = Spotix.foreground,
                fontSize = 22.sp,
                fontWeight = FontWeight.Black,
                letterSpacing = 6.sp
            )
            Spacer(Modifier.height(48.dp))

            // scale comes before clip, background and border, so the whole ring pulses, not only
            // the icon. The circle is also a tap target for retrying.
            Box(
                modifier = Modifier
                    .size(112.dp)
                    .scale(scale)
                    .clip(CircleShape)
                    .background(
                        Brush.radialGradient(
                            listOf(
                                Spotix.primary.copy(alpha = 0.35f),
                                Color.Transparent
                            )
                        )
                    )
                    .border(1.5.dp, Spotix.primary.copy(alpha = 0.6f), CircleShape)
                    .clickable { tryUnlock() },
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Filled.Fingerprint,
                    contentDescription = stringResource(R.string.unlock),
                    tint = Spotix.primaryGlow,
                    modifier = Modifier.size(60.dp)
                )
            }

            Spacer(Modifier.height(28.dp))
            Text(
                stringResource(R.string.app_locked),
                color = Spotix.foreground,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.height(6.dp))
            Text(
                email,
                color = Spotix.mutedForeground,
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center
            )

            // The spacer sits inside let, so no gap is added when there is no error.
            error?.let { message ->
                Spacer(Modifier.height(14.dp))
                Text(
                    message,
                    color = Color(0xFFE5484D),
                    style = MaterialTheme.typography.bodySmall,
                    textAlign = TextAlign.Center
                )
            }

            Spacer(Modifier.height(32.dp))
            // This is a second way to retry with the same handler as the fingerprint circle. Clip
            // comes before clickable so the ripple follows the rounded corners, and padding comes
            // after clickable so the whole padded area responds to taps.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(14.dp))
                    .background(Brush.horizontalGradient(listOf(Spotix.primary, Spotix.accent)))
                    .clickable { tryUnlock() }
                    .padding(horizontal = 36.dp, vertical = 14.dp)
            ) {
                Text(
                    stringResource(R.string.unlock),
                    color = Color.White,
                    fontWeight = FontWeight.Bold
                )
            }

            Spacer(Modifier.height(12.dp))
            // Sign-out does not go through AppLock; it only invokes the caller's callback.
            TextButton(onClick = onSignOut, content = signOutButtonContent)
        }
    }
}
