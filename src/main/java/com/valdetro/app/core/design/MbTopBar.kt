/*
 * Builds two heading rows. MbTopBar holds an optional back button, a one-line title with a
 * subtitle, and trailing action slots. SectionHeader holds a title, a muted note and a tappable
 * text action. In both, the text column takes the spare width through weight, so the optional
 * items on the right keep their natural size.
 */
package com.valdetro.app.core.design

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/** Screen title bar: optional back button, title with an optional subtitle, trailing [actions]. */
@Composable
fun MbTopBar(
    title: String,
    subtitle: String? = null,
    onBack: (() -> Unit)? = null,
    actions: (@Composable RowScope.() -> Unit)? = null,
) {
    val c = MbTheme.colors
    Row(
        Modifier.fillMaxWidth().padding(horizontal = MbSpacing.lg.dp, vertical = MbSpacing.md.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The back button appears only when onBack is given, and it comes with a spacer before the
        // title.
        if (onBack != null) {
            // The back control is a 38dp square on a surface2 fill, slightly smaller than the
            // default icon button.
            MbIconButton(MbIcon.ChevronLeft, onBack, tint = c.textPrimary, container = c.surface2, size = 38.dp)
            Spacer(Modifier.width(MbSpacing.md.dp))
        }
        // The weight gives the title column the width left after the back button and actions, so a
        // long title is ellipsised instead of pushing the actions off screen.
        Column(Modifier.weight(1f)) {
            Text(
                title,
                color = c.textPrimary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold),
            )
            if (subtitle != null) {
                Text(subtitle, color = c.textMuted, style = MaterialTheme.typography.labelSmall)
            }
        }
        // The actions run in a Row scope, so callers can place several icon buttons, spaced by
        // MbSpacing.sm.
        if (actions != null) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(MbSpacing.sm.dp),
                verticalAlignment = Alignment.CenterVertically,
                content = actions,
            )
        }
    }
}

/**
 * Title of a content section, with an optional subtitle, a muted [trailing] note and a tappable
 * [actionLabel] that calls [onAction].
 */
@Composable
fun SectionHeader(
    title: String,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    trailing: String? = null,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null,
) {
    val c = MbTheme.colors
    Row(modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(title, color = c.textPrimary, style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold))
            if (subtitle != null) {
                Text(subtitle, color = c.textMuted, style = MaterialTheme.typography.labelSmall)
            }
        }
        // The trailing note and the action can both show, with the note to the left of the action.
        if (trailing != null) {
            Text(trailing, color = c.textMuted, style = MaterialTheme.typography.labelMedium)
        }
        // Like EmptyState, the action appears only when both the label and the handler are
        // present.
        if (actionLabel != null && onAction != null) {
            Text(
                actionLabel,
                color = c.primary,
                style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.SemiBold),
                modifier = Modifier
                    .clickable(role = Role.Button, onClick = onAction)
                    .padding(horizontal = MbSpacing.xs.dp, vertical = MbSpacing.xs.dp),
            )
        }
    }
}
