/*
 * Supplies two list placeholders. EmptyState is a centred message with an optional call to action
 * when there is nothing to show. ListSkeleton draws grey rows shaped like list items while data
 * loads. Both take their colours from the theme and their spacing from MbSpacing, so they line up
 * with the real list rows.
 */
package com.valdetro.app.core.design

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/** Centred icon, title and body for an empty list, with a button when [ctaLabel] and [onCta] are given. */
@Composable
fun EmptyState(
    icon: MbIcon,
    title: String,
    body: String,
    ctaLabel: String? = null,
    onCta: (() -> Unit)? = null,
) {
    val c = MbTheme.colors
    Column(
        Modifier.fillMaxWidth().padding(horizontal = MbSpacing.xxxl.dp, vertical = MbSpacing.xxl.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A 72dp disc in a 10% tint of primary holds a 32dp icon in full primary.
        Box(
            Modifier.size(72.dp).clip(CircleShape).background(c.primary.copy(alpha = 0.10f)),
            contentAlignment = Alignment.Center,
        ) { MbIconView(icon, 32.dp, tint = c.primary) }
        Spacer(Modifier.height(MbSpacing.lg.dp))
        Text(title, color = c.textPrimary, textAlign = TextAlign.Center, style = MaterialTheme.typography.titleLarge)
        Spacer(Modifier.height(6.dp))
        Text(body, color = c.textMuted, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)
        // Both the label and the handler must be given. A label without a handler, or a handler
        // without a label, shows no button.
        if (ctaLabel != null && onCta != null) {
            Spacer(Modifier.height(MbSpacing.xl.dp))
            // Default MbButton style, so it renders as the primary filled button.
            MbButton(ctaLabel, onCta)
        }
    }
}

/** Placeholder list of [rows] grey rows (avatar disc and two text bars) shown while loading. */
@Composable
fun ListSkeleton(rows: Int) {
    val c = MbTheme.colors
    Column(Modifier.fillMaxWidth()) {
        // Zero or a negative count draws no rows, because repeat does nothing for a count below
        // one.
        repeat(rows) {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = MbSpacing.lg.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The 44dp disc stands where an avatar sits in a real row.
                Box(Modifier.size(44.dp).clip(CircleShape).background(c.surface2))
                Spacer(Modifier.width(MbSpacing.md.dp))
                // weight(1f) gives the text bars the width left after the disc and spacer. The 0.6
                // and 0.35 fractions are of that remaining width.
                Column(Modifier.weight(1f)) {
                    Box(Modifier.fillMaxWidth(0.6f).height(12.dp).clip(RoundedCornerShape(6.dp)).background(c.surface2))
                    Spacer(Modifier.height(MbSpacing.sm.dp))
                    Box(Modifier.fillMaxWidth(0.35f).height(10.dp).clip(RoundedCornerShape(5.dp)).background(c.surface2))
                }
            }
        }
    }
}
