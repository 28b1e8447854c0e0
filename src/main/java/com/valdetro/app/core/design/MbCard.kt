/*
 * Wraps content in a full-width column with the surface fill, a 1dp border and rounded corners,
 * all taken from the theme.
 */
package com.valdetro.app.core.design

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Full-width bordered surface card; [content] is laid out in a column inside [padding]. */
@Composable
fun MbCard(
    modifier: Modifier = Modifier,
    padding: Dp = MbSpacing.lg.dp,
    radius: Dp = MbSpacing.radiusLg.dp,
    content: @Composable ColumnScope.() -> Unit,
) {
    val c = MbTheme.colors
    val shape = RoundedCornerShape(radius)
    // Clipping comes before the background and border, so both follow the corners. The padding
    // comes last, so the content sits inside the border.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(c.surface)
            .border(1.dp, c.border, shape)
            .padding(padding),
        content = content,
    )
}
