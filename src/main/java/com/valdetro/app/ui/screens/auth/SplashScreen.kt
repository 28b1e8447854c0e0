/*
 * Shows an animated splash screen with a fading, springing logo, a tagline, a three-dot loader and
 * a footer over a drifting gradient background. A single boolean flips after the first frame and
 * drives three one-shot animations, while an infinite transition supplies two looping values. All
 * of these floats are read straight into modifiers and draw calls. Nothing here navigates away or
 * ends the splash, so how long it stays on screen is decided by whoever composes it.
 */
package com.valdetro.app.ui.screens.auth

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.valdetro.app.core.data.AppState
import com.valdetro.app.core.design.ValdeTroLogoBadge
import com.valdetro.app.core.util.Dates

@Composable
fun SplashScreen(state: AppState) {
    // Only the tagline and loading strings are read from t.
    val t = state.t
    // Staged reveal: flips once on first composition to start the entry animations
    var shown by remember { mutableStateOf(false) }
    // The effect runs once when the screen enters composition, so the first frame renders with
    // shown false and the animations below then move from their starting values; starting with
    // true would skip the entrance.
    LaunchedEffect(Unit) { shown = true }

    // A damping ratio below 1 lets the spring overshoot past 1f before settling, so the logo
    // bounces slightly as it grows from 78% size.
    val logoScale by animateFloatAsState(
        targetValue = if (shown) 1f else 0.78f,
        animationSpec = spring(dampingRatio = 0.62f, stiffness = 200f),
    )
    val logoAlpha by animateFloatAsState(
        targetValue = if (shown) 1f else 0f,
        animationSpec = tween(480),
    )
    // The 280 ms delay plus the 700 ms fade means the tagline, loader and footer are fully visible
    // at about 980 ms, well after the logo's 480 ms fade ends.
    val tagAlpha by animateFloatAsState(
        targetValue = if (shown) 1f else 0f,
        animationSpec = tween(700, delayMillis = 280),
    )

    // Ambient drifting glow and loader pulse
    val inf = rememberInfiniteTransition(label = "splash")
    // Reverse mode makes drift sweep 0 to 1 over 7.8 s and then back, so one full back-and-forth
    // takes 15.6 s.
    val drift by inf.animateFloat(
        0f, 1f, infiniteRepeatable(tween(7800, easing = LinearEasing), RepeatMode.Reverse), label = "drift",
    )
    // Restart mode gives a sawtooth that climbs 0 to 1 every 1.2 s and then jumps back to 0.
    val pulse by inf.animateFloat(
        0f, 1f, infiniteRepeatable(tween(1200, easing = LinearEasing), RepeatMode.Restart), label = "pulse",
    )

    Box(
        Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(Color(0xFFF4F9FD), Color(0xFFEAF3FC), Color.White))),
        contentAlignment = Alignment.TopStart,
    ) {
        // drifting ambient glow orbs (brand)
        Canvas(Modifier.fillMaxSize()) {
            // Both orb radii come from the shorter side, so the glows keep their proportions in
            // portrait and landscape.
            val w = size.width; val h = size.height
            // top-right orb, drifts gently
            val cx1 = w * (0.82f - 0.12f * drift); val cy1 = h * (0.12f)
            // The gradient uses the same centre and radius as the circle, so the colour fades to
            // transparent exactly at the circle's edge.
            drawCircle(
                brush = Brush.radialGradient(
                    listOf(Color(0xFF0269E9).copy(alpha = 0.18f), Color.Transparent),
                    center = Offset(cx1, cy1), radius = minOf(w, h) * 0.72f,
                ),
                radius = minOf(w, h) * 0.72f, center = Offset(cx1, cy1),
            )
            // bottom-left orb
            val cx2 = w * (0.18f); val cy2 = h * (0.92f)
            // This orb does not read drift and stays in place.
            drawCircle(
                brush = Brush.radialGradient(
                    listOf(Color(0xFF73D31C).copy(alpha = 0.16f), Color.Transparent),
                    center = Offset(cx2, cy2), radius = minOf(w, h) * 0.70f,
                ),
                radius = minOf(w, h) * 0.70f, center = Offset(cx2, cy2),
            )
        }

        // The Canvas sits outside this padding and draws under the system bars, while text and
        // logo stay clear of them.
        Column(
            Modifier.fillMaxSize().systemBarsPadding(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // weight(1f) takes all the height left after the footer, so the logo block is centred
            // in the space above it.
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // halo behind logo
                Box(
                    modifier = Modifier
                        .scale(logoScale)
                        .alpha(logoAlpha),
                    contentAlignment = Alignment.Center,
                ) {
                    // The halo alpha rises from 0.10 to 0.16 with pulse and drops back each cycle.
                    // At 236 dp it shows a 20 dp ring around the 196 dp badge, and it scales and
                    // fades together with the badge.
                    Box(
                        Modifier
                            .size(236.dp)
                            .clip(CircleShape)
                            .background(
                                Brush.radialGradient(
                                    listOf(Color(0xFF0269E9).copy(alpha = 0.10f + pulse * 0.06f), Color.Transparent)
                                )
                            ),
                    )
                    // brand mark
                    ValdeTroLogoBadge(size = 196.dp)
                }

                Spacer(Modifier.height(28.dp))

                // tagline
                Text(
                    t.tagline,
                    modifier = Modifier.alpha(tagAlpha).padding(horizontal = 28.dp),
                    color = Color(0xFF04122F).copy(alpha = 0.78f),
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold),
                )

                Spacer(Modifier.height(28.dp))

                // animated pulsing dot loader
                Row(
                    Modifier.alpha(tagAlpha),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The dots are offset by phases of 0, 0.22 and 0.44, so the brightness peak
                    // moves across them.
                    repeat(3) { i ->
                        // each dot fades with a staggered phase
                        val phase = ((pulse + i * 0.22f) % 1f)
                        // s is a triangle wave over one cycle. With pulse at 0.4, dot 1 has phase
                        // 0.62, so s is 0.76 and alpha is 0.768; dot 2 has phase 0.84, so s is
                        // 0.32 and alpha is 0.526.
                        val s = if (phase < 0.5f) phase * 2f else (1f - phase) * 2f
                        Box(
                            Modifier
                                .size(if (i == 1) 9.dp else 7.dp)
                                .clip(CircleShape)
                                .background(
                                    Brush.horizontalGradient(
                                        listOf(
                                            Color(0xFF0B37A1).copy(alpha = 0.35f + 0.55f * s),
                                            Color(0xFF73D31C).copy(alpha = 0.35f + 0.55f * s),
                                        )
                                    )
                                )
                        )
                    }
                }
                Spacer(Modifier.height(14.dp))
                // The label's alpha follows the pulse sawtooth between 0.7 and 0.9.
                Text(
                    t.loading,
                    modifier = Modifier.alpha(tagAlpha),
                    color = Color(0xFF5B6B86).copy(alpha = 0.7f + pulse * 0.2f),
                    style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Medium),
                )
            }

            // brand footer
            Column(
                Modifier.padding(bottom = 28.dp).alpha(tagAlpha),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The year is the first four characters of the formatted current date, and it is
                // recomputed on each recomposition.
                Text("© ${Dates.isoDate(Dates.now()).take(4)} ValdeTro",
                    color = Color(0xFF5B6B86), style = MaterialTheme.typography.labelSmall)
                Spacer(Modifier.height(4.dp))
                // This line is fixed text, unlike the tagline and loading strings, which come from
                // t.
                Text("biashara yako · Tanzania", color = Color(0xFF5B6B86).copy(alpha = 0.7f),
                    style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}
