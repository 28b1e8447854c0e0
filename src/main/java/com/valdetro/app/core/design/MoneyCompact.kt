/*
 * Shows an amount as "TZS " plus the compact form from Money.formatShort, on one line that ends in
 * an ellipsis if it is too long.
 */
package com.valdetro.app.core.design

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import com.valdetro.app.core.util.Money

/** An amount in TZS in compact form, e.g. "TZS 12K" (see [Money.formatShort]). */
@Composable
fun MoneyCompact(
    value: Double,
    style: TextStyle = MaterialTheme.typography.titleMedium,
    color: Color = MbTheme.colors.textPrimary,
) {
    Text("TZS ${Money.formatShort(value)}", color = color, style = style, maxLines = 1, overflow = TextOverflow.Ellipsis)
}
