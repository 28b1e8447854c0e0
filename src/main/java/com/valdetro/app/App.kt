/*
 * Builds the root UI from one AppState that is kept across recompositions and started once. The
 * dark flag chooses both the custom palette and the Material colour scheme, and the language
 * chooses the layout direction. The stage decides which screen is composed, and in the main stage
 * the lock flag can replace the shell with the PIN screen. A snackbar message from the state, when
 * present, is drawn over the bottom of whichever screen is showing.
 */
package com.valdetro.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.valdetro.app.core.data.AppState
import com.valdetro.app.core.data.Stage
import com.valdetro.app.core.design.DarkPalette
import com.valdetro.app.core.design.LightPalette
import com.valdetro.app.core.design.LocalMbPalette
import com.valdetro.app.core.design.MbTheme
import com.valdetro.app.ui.MainShell
import com.valdetro.app.ui.screens.auth.AuthScreen
import com.valdetro.app.ui.screens.auth.OnboardingScreen
import com.valdetro.app.ui.screens.auth.PinLockScreen
import com.valdetro.app.ui.screens.auth.SplashScreen

/** Root composable: one AppState for the activity, the theme, and the screen for its stage. */
@Composable
fun App() {
    // This scope belongs to this composition, so coroutines that AppState launches on it are
    // cancelled when App leaves composition.
    val scope = rememberCoroutineScope()
    // remember keeps the same AppState on every recomposition. Without it, each recomposition
    // would build a new state and lose the stage, the lock and the snackbar.
    val state = remember { AppState(scope) }
    // The Unit key runs start() once each time App enters composition, not on every recomposition.
    LaunchedEffect(Unit) { state.start() }
    // This direction is provided below, so every descendant mirrors for an RTL language. For
    // example, a Row places its first child at the right.
    val direction = if (state.lang.isRtl) LayoutDirection.Rtl else LayoutDirection.Ltr
    CompositionLocalProvider(
        LocalMbPalette provides if (state.dark) DarkPalette else LightPalette,
        LocalLayoutDirection provides direction,
    ) {
        // The Material scheme follows the same dark flag as the palette, so Material components
        // match the custom colours.
        MaterialTheme(colorScheme = if (state.dark) darkColorScheme() else lightColorScheme()) {
            Box(Modifier.fillMaxSize()) {
                // Only one screen is composed at a time, so changing the stage disposes the old
                // screen and composes the new one.
                when (state.stage) {
                    Stage.Splash -> SplashScreen(state)
                    Stage.Onboarding -> OnboardingScreen(state)
                    Stage.Auth -> AuthScreen(state)
                    Stage.Main -> if (state.locked) PinLockScreen(state) else MainShell(state)
                }
                // The snackbar is placed after the screen in the same Box, so it draws on top of
                // it; a null message shows nothing.
                state.snackbar?.let { Snack(it, Modifier.align(Alignment.BottomCenter)) }
            }
        }
    }
}

/**
 * Bottom toast in inverted colours: textInverse on a textPrimary fill, so it contrasts in both
 * themes. The outer padding comes before clip and background, so it acts as a margin. The padding
 * after background is the inner spacing of the pill.
 */
@Composable
private fun Snack(message: String, modifier: Modifier) {
    val c = MbTheme.colors
    Text(
        message,
        color = c.textInverse,
        style = MaterialTheme.typography.bodyMedium,
        modifier = modifier
            .navigationBarsPadding()
            .padding(16.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(c.textPrimary)
            .padding(horizontal = 16.dp, vertical = 12.dp),
    )
}
