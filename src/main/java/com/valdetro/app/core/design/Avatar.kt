/*
 * Draws a circular initials badge whose tint and text colour come from the theme's primary colour,
 * and whose text scales with the requested size.
 */
package com.valdetro.app.core.design

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Round avatar with the initials of the first two words of [name]. */
@Composable
fun Avatar(name: String, size: Dp = 40.dp) {
    val c = MbTheme.colors
    // The name is split on single spaces, and empty pieces from repeated spaces drop out as null.
    // For example, "amina  juma said" gives "AJ", and an empty name gives an empty string.
    val initials = name.split(" ").mapNotNull { it.firstOrNull()?.uppercase() }.take(2).joinToString("")
    Box(
        Modifier.size(size).clip(CircleShape).background(c.primary.copy(alpha = 0.12f)),
        contentAlignment = Alignment.Center,
    ) {
        // The font size is 36% of the diameter, so the default 40dp gives 14.4sp.
        Text(
            initials,
            color = c.primary,
            style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Bold, fontSize = (size.value * 0.36f).sp),
        )
    }
}
