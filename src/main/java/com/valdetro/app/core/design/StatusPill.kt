/*
 * Draws short status labels in two sizes, a rounded pill and a small badge. Both get their
 * background and text colours from toneColors, so one tone always maps to the same pair whichever
 * shape shows it.
 */
package com.valdetro.app.core.design

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Rounded pill with [text] in the colours of [tone]. */
@Composable
fun StatusPill(text: String, tone: BadgeTone, modifier: Modifier = Modifier) {
    // The tone gives the background and text colours as a pair, which are split here.
    val (bg, fg) = toneColors(tone)
    Box(
        modifier
            .clip(RoundedCornerShape(MbSpacing.radiusPill.dp))
            .background(bg)
            .padding(horizontal = 11.dp, vertical = 6.dp),
    ) {
        Text(text, color = fg, maxLines = 1, style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.SemiBold))
    }
}

/** Small square-cornered status badge, quieter than [StatusPill]. */
@Composable
fun MbBadge(text: String, tone: BadgeTone) {
    val (bg, fg) = toneColors(tone)
    Box(
        Modifier
            .clip(RoundedCornerShape(7.dp))
            .background(bg)
            .padding(horizontal = 7.dp, vertical = 3.dp),
    ) {
        Text(text, color = fg, maxLines = 1, style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold))
    }
}

/** Background and text colour of a tone. */
@Composable
private fun toneColors(tone: BadgeTone): Pair<Color, Color> {
    val c = MbTheme.colors
    return when (tone) {
        BadgeTone.Neutral -> c.surface2 to c.textSecondary
        BadgeTone.Success -> c.successBg to c.successText()
        BadgeTone.Warning -> c.warningBg to c.warningText()
        BadgeTone.Danger -> c.dangerBg to c.dangerText()
        BadgeTone.Info -> c.infoBg to c.infoText()
        BadgeTone.Brand -> c.primary to c.onPrimary
    }
}
