/*
 * Provides the two clickable buttons. MbButton maps a style to a background and foreground pair
 * and lays out an optional icon beside one line of text. MbIconButton is a fixed-size square that
 * holds only an icon. Both clip to a rounded shape before drawing the background and adding the
 * click handler, so the fill and the press ripple follow the corners.
 */
package com.valdetro.app.core.design

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Text button in one of the [MbButtonStyle]s, with an optional leading icon. */
@Composable
fun MbButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    style: MbButtonStyle = MbButtonStyle.Primary,
    icon: MbIcon? = null,
    enabled: Boolean = true,
    fullWidth: Boolean = false,
    height: Dp = MbSpacing.touch.dp,
) {
    val c = MbTheme.colors
    // Each style gives a background and a foreground colour, and the foreground tints both the
    // icon and the text.
    val (bg, fg) = when (style) {
        MbButtonStyle.Primary -> c.primary to c.onPrimary
        MbButtonStyle.Secondary -> c.primary.copy(alpha = 0.10f) to c.primary
        // Ghost has no fill, only secondary-coloured text.
        MbButtonStyle.Ghost -> Color.Transparent to c.textSecondary
        MbButtonStyle.Danger -> c.danger to Color.White
        MbButtonStyle.Success -> c.success to Color.White
        // Dark inverts the theme: a textPrimary fill with surface-coloured text.
        MbButtonStyle.Dark -> c.textPrimary to c.surface
    }
    val shape = RoundedCornerShape(MbSpacing.radiusMd.dp)
    // The caller's modifier is applied first, so its margins sit outside the button. The padding
    // comes last, so it lies inside the clickable area.
    Row(
        modifier = modifier
            .then(if (fullWidth) Modifier.fillMaxWidth() else Modifier)
            .height(height)
            .alpha(if (enabled) 1f else 0.5f)
            .clip(shape)
            .background(bg)
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .padding(horizontal = MbSpacing.lg.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) {
            // The icon is fixed at 18dp and has a small gap before the text.
            MbIconView(icon, 18.dp, tint = fg)
            Spacer(Modifier.width(MbSpacing.sm.dp))
        }
        // Text longer than the width is cut to one line with an ellipsis instead of growing the
        // button's height.
        Text(
            text,
            color = fg,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.SemiBold),
        )
    }
}

/** Square icon-only button; the icon's name is its content description (see [MbIconView]). */
@Composable
fun MbIconButton(
    icon: MbIcon,
    onClick: () -> Unit,
    tint: Color = MbTheme.colors.textPrimary,
    container: Color = Color.Transparent,
    size: Dp = 40.dp,
    iconSize: Dp = 20.dp,
) {
    // There is no enabled flag, so the button always reacts to taps. Clipping before background
    // and clickable keeps the fill and ripple inside the small-radius corners.
    Box(
        modifier = Modifier
            .size(size)
            .clip(RoundedCornerShape(MbSpacing.radiusSm.dp))
            .background(container)
            .clickable(role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        MbIconView(icon, iconSize, tint = tint)
    }
}
