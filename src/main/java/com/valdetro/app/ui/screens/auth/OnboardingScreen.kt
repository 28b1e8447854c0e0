/*
 * Shows the first-run welcome: a language pill at top right, a centered logo, title, body and
 * three checkmarked feature lines, then two buttons at the bottom. All text comes from state.t, so
 * picking a language re-renders it in place. The only local state is whether the language overlay
 * is open. AppState decides what happens after either button.
 */
package com.valdetro.app.ui.screens.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.valdetro.app.core.data.AppState
import com.valdetro.app.core.design.LanguagePickerOverlay
import com.valdetro.app.core.design.LanguagePill
import com.valdetro.app.core.design.MbButton
import com.valdetro.app.core.design.MbButtonStyle
import com.valdetro.app.core.design.MbIcon
import com.valdetro.app.core.design.MbIconView
import com.valdetro.app.core.design.MbTheme
import com.valdetro.app.core.design.ValdeTroLogoBadge

/** First start: pick the language, read the welcome, then go on to sign-in. */
@Composable
fun OnboardingScreen(state: AppState) {
    val t = state.t
    val c = MbTheme.colors
    // Plain remember, so the overlay closes if the screen leaves composition.
    var picking by remember { mutableStateOf(false) }
    Box(Modifier.fillMaxSize().background(c.bg)) {
        Column(Modifier.fillMaxSize().systemBarsPadding().padding(24.dp)) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                LanguagePill(state.lang, { picking = true }, tint = c.textPrimary, background = c.surface2)
            }
            // weight(1f) gives this column the leftover height, which pushes the buttons to the
            // bottom and centers the welcome content between them and the pill.
            Column(
                Modifier.weight(1f).fillMaxWidth(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                ValdeTroLogoBadge(size = 120.dp)
                Spacer(Modifier.height(24.dp))
                Text(t.welcomeTitle, color = c.textPrimary, style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold))
                Spacer(Modifier.height(8.dp))
                Text(t.welcomeBody, color = c.textSecondary, style = MaterialTheme.typography.bodyLarge)
                Spacer(Modifier.height(24.dp))
                listOf(t.auth.onbFeature1, t.auth.onbFeature2, t.auth.onbFeature3).forEach { feature ->
                    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                        MbIconView(MbIcon.Check, 18.dp, tint = c.success)
                        Spacer(Modifier.width(10.dp))
                        Text(feature, color = c.textPrimary, style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }
            // Start and skip call different AppState methods; completeOnboarding and goToAuth
            // decide what is recorded and shown next.
            MbButton(t.welcomeStart, { state.completeOnboarding() }, Modifier.fillMaxWidth())
            Spacer(Modifier.height(8.dp))
            MbButton(t.skip, { state.goToAuth() }, Modifier.fillMaxWidth(), style = MbButtonStyle.Ghost)
        }
        // Placed after the Column in the Box so it draws over the welcome. Picking switches the
        // language and closes the overlay; dismissing only closes it.
        if (picking) {
            LanguagePickerOverlay(
                current = state.lang,
                title = t.auth.languageTitle,
                subtitle = t.auth.languageSub,
                cancelLabel = t.cancel,
                onPick = { state.switchLang(it); picking = false },
                onDismiss = { picking = false },
            )
        }
    }
}
