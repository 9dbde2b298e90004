/*
 * Renders the first screen: an animated logo, the app title and tagline over the shared
 * background, then a call-to-action button and a row of legal links. One infinite transition
 * drives two floats. A glow pulse scales and fades the halo behind the logo, and a vertical bob
 * moves the halo and logo together. The continue button only forwards to the caller's onContinue
 * callback, while the legal links open external pages through the platform URI handler. Weighted
 * spacers place the logo block in the upper free space and keep the actions near the bottom.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.ixverix.xddsq3v5uk59tqgqvuzeq.R
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.GradientButton
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components.PrismBackground
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.theme.Spotix

@Composable
fun WelcomeScreen(onContinue: () -> Unit) {
    // Read during composition so the link click lambdas below capture the handler supplied by the
    // current host.
    val uriHandler = LocalUriHandler.current
    // Both animations hang off one transition, so they start together and run for as long as the
    // screen stays composed. The label only names it in tooling.
    val transition = rememberInfiniteTransition(label = "logo")
    // Reverse mode sweeps from 0.45 to 0.95 and back, taking 2.2 s each way. This one value drives
    // both the halo's scale and its alpha.
    val glowPulse by transition.animateFloat(
        initialValue = 0.45f,
        targetValue = 0.95f,
        animationSpec = infiniteRepeatable(
            animation = tween(2200, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "glow",
    )
    // Sweeps from -6 to 6 over 3 s each way. Its period is longer than the glow's, so the bob and
    // the pulse drift in and out of phase.
    val floatY by transition.animateFloat(
        initialValue = -6f,
        targetValue = 6f,
        animationSpec = infiniteRepeatable(
            animation = tween(3000, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "float",
    )

    PrismBackground {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .safeDrawingPadding()
                .padding(horizontal = 28.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // This weight of 1 against the 1.2 below splits the leftover height. With 220 px
            // spare, 100 px go above the logo and 120 px below the tagline, so the logo group sits
            // slightly above center.
            Spacer(modifier = Modifier.weight(1f))

            // translationY is in pixels, so floatY is multiplied by density. At density 3, a
            // floatY of 6 shifts the group by 18 px. Applying it in the graphics layer moves the
            // group at draw time without re-measuring the column.
            Box(
                modifier = Modifier.graphicsLayer { translationY = floatY * density },
                contentAlignment = Alignment.Center,
            ) {
                // Glow halo
                Box(
                    modifier = Modifier
                        .size(200.dp)
                        .scale(0.8f + glowPulse * 0.25f)
                        .blur(48.dp)
                        .clip(CircleShape)
                        .background(
                            Brush.radialGradient(
                                listOf(
                                    Spotix.primaryGlow.copy(alpha = glowPulse),
                                    Spotix.accent.copy(alpha = glowPulse * 0.35f),
                                    Spotix.background.copy(alpha = 0f),
                                ),
                            ),
                        ),
                )
                // Box stacks its children in order, so the logo draws over the halo. The halo's
                // scale, 0.8 + glowPulse * 0.25, swings from 0.9125 to 1.0375, and its center
                // alpha tracks glowPulse. The null description keeps this decorative image out of
                // accessibility output.
                Image(
                    painter = painterResource(R.drawable.spotix_logo),
                    contentDescription = null,
                    modifier = Modifier
                        .size(132.dp)
                        .clip(RoundedCornerShape(32.dp)),
                )
            }

            Spacer(modifier = Modifier.height(36.dp))

            // The gradient is set as a brush in the text style, so it paints the glyphs themselves
            // rather than a background behind them.
            Text(
                text = "SPOTIX",
                fontSize = 44.sp,
                fontWeight = FontWeight.Black,
                letterSpacing = 8.sp,
                style = MaterialTheme.typography.displaySmall.copy(
                    brush = Brush.horizontalGradient(
                        listOf(Spotix.primaryGlow, Spotix.foreground, Spotix.accent),
                    ),
                ),
            )
            Spacer(modifier = Modifier.height(10.dp))
            Text(
                text = stringResource(R.string.tagline),
                color = Spotix.mutedForeground,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyLarge,
            )

            // This is the larger share of the spare height, which pushes the action block toward
            // the bottom edge.
            Spacer(modifier = Modifier.weight(1.2f))

            // widthIn comes before fillMaxWidth, so the column fills the width up to 480 dp. This
            // stops the button from stretching across wide screens while still keeping it full
            // width on phones.
            Column(
                modifier = Modifier
                    .widthIn(max = 480.dp)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The button holds no state of its own and only hands control to the caller
                // through onContinue.
                GradientButton(
                    text = stringResource(R.string.continue_with_email),
                    onClick = onContinue,
                )
                Spacer(modifier = Modifier.height(16.dp))
                Text(
                    text = stringResource(R.string.by_continuing),
                    modifier = Modifier.fillMaxWidth(),
                    color = Spotix.mutedForeground,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodySmall,
                )
                // The centered row keeps both links and the joining word together on one line
                // beneath the notice.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Each TextButton opens a fixed external address through uriHandler, and the
                    // platform chooses which app handles it.
                    TextButton(onClick = { uriHandler.openUri("https://app.example/terms") }) {
                        Text(stringResource(R.string.terms_of_service), color = Spotix.primary, fontSize = 12.sp)
                    }
                    Text(stringResource(R.string.and), color = Spotix.mutedForeground, fontSize = 12.sp)
                    TextButton(onClick = { uriHandler.openUri("https://app.example/privacy") }) {
                        Text(stringResource(R.string.privacy_policy), color = Spotix.primary, fontSize = 12.sp)
                    }
                }
            }
            // Adds a bottom margin below the links, which sits inside the safe drawing insets
            // applied to the outer column.
            Spacer(modifier = Modifier.height(12.dp))
        }
    }
}
