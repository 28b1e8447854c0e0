/*
 * Lets the user type a question, sends it through state.askAssistant, and shows the reply held in
 * state.assistantAnswer. The question text lives only in this screen. AppState owns the loading
 * flag and the answer, so the answer card follows whatever askAssistant sets. The card stays
 * hidden until a request is loading or an answer exists, and while loading it shows the loading
 * label in place of any earlier answer.
 */
package com.valdetro.app.ui.screens.more

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.valdetro.app.core.data.AppState
import com.valdetro.app.core.design.MbCard
import com.valdetro.app.core.design.MbIcon
import com.valdetro.app.core.design.MbIconButton
import com.valdetro.app.core.design.MbIconView
import com.valdetro.app.core.design.MbTextField
import com.valdetro.app.core.design.MbTheme
import com.valdetro.app.core.design.MbTopBar

/** Header card, a question box and the assistant's answer (answered locally when offline). */
@Composable
fun AssistantScreen(state: AppState) {
    val t = state.t
    val c = MbTheme.colors
    // Not cleared after sending, so the user can edit the question and send it again.
    var question by remember { mutableStateOf("") }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      Column(Modifier.widthIn(max = 720.dp).fillMaxWidth()) {
        MbTopBar(t.moreAssistant)
        // Header card
        Column(
            Modifier.padding(horizontal = 16.dp).fillMaxWidth().clip(RoundedCornerShape(20.dp))
                .background(Brush.linearGradient(c.primaryGradient)).padding(16.dp),
        ) {
            // The icon and the two text lines sit side by side inside the gradient card, centred
            // vertically.
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Clip comes before background so the fill is round. The 22dp icon centred in 42dp leaves
                // a 10dp ring on each side.
                Box(Modifier.size(42.dp).clip(CircleShape).background(Color.White.copy(alpha = 0.16f)), contentAlignment = Alignment.Center) {
                    MbIconView(MbIcon.Sparkles, 22.dp, Color.White)
                }
                Spacer(Modifier.width(10.dp))
                Column {
                    Text("ValdeTro AI", color = Color.White, style = MaterialTheme.typography.titleLarge)
                    Text("Anajua mauzo, madeni na stock yako", color = Color.White.copy(alpha = 0.8f), style = MaterialTheme.typography.labelSmall)
                }
            }
        }
        Spacer(Modifier.height(16.dp))
        // Bottom alignment lines the send button up with the bottom edge of the field.
        Row(Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.Bottom) {
            // The box takes the width left after the spacer and the 50dp button, so the field
            // stretches with the screen.
            Box(Modifier.weight(1f)) {
                MbTextField(question, { question = it }, t.moreAssistant, leadingIcon = MbIcon.Sparkles)
            }
            Spacer(Modifier.width(8.dp))
            // A blank question is ignored with no feedback. Anything else is trimmed before it is
            // sent.
            MbIconButton(
                MbIcon.Send,
                onClick = { if (question.isNotBlank()) state.askAssistant(question.trim()) },
                tint = c.onPrimary, container = c.primary, size = 50.dp,
            )
        }
        Spacer(Modifier.height(16.dp))
        // Read once so the null check and the text below see the same value.
        val answer = state.assistantAnswer
        // The card is shown while loading even before any answer exists. With neither loading nor
        // an answer, nothing is drawn here.
        if (state.assistantLoading || answer != null) {
            MbCard(Modifier.padding(horizontal = 16.dp)) {
                Row(verticalAlignment = Alignment.Top) {
                    MbIconView(MbIcon.Sparkles, 18.dp, tint = c.primary)
                    Spacer(Modifier.width(10.dp))
                    // answer is non-null whenever loading is false at this point, so orEmpty only
                    // satisfies the nullable type.
                    Text(
                        if (state.assistantLoading) t.loading else answer.orEmpty(),
                        color = if (state.assistantLoading) c.textMuted else c.textPrimary,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
        }
        Spacer(Modifier.height(30.dp))
      }
    }
}
