/*
 * Draws the brand mark and the full logo from generated drawable resources, each sized to a
 * requested square, and renders the wordmark as bold text. The badge and the header row combine
 * these pieces: the badge places the full logo inside a shadowed white circle, and the header row
 * puts a small mark in a rounded white tile beside the wordmark. None of these composables keeps
 * state.
 */
package com.valdetro.app.core.design

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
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
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import valdetro.composeapp.generated.resources.Res
import valdetro.composeapp.generated.resources.valdetro_logo
import valdetro.composeapp.generated.resources.valdetro_mark
import org.jetbrains.compose.resources.painterResource

/**
 * ValdeTro brand mark.
 *
 * The drawable resources are drawn directly. The [boxColor] / [accent] parameters
 * are unused.
 *
 *   - [ValdeTroMark] : the mark image.
 *   - [ValdeTroLogoFull] : the full logo image.
 *   - [ValdeTroWordmark] : "ValdeTro" wordmark.
 *   - [ValdeTroLogoBadge] : circular badge containing the full logo.
 *   - [BrandHeaderRow] : compact header brand row.
 */

@Composable
fun ValdeTroMark(
    size: Dp = 64.dp,
    boxColor: Color = Color.White,
    accent: Color = ValdeTroColors.Lime,
    modifier: Modifier = Modifier,
) {
    // The size sets both width and height, and Fit scales the drawable to fit inside that square
    // without cropping, so a non-square image leaves empty bands.
    Image(
        painter = painterResource(Res.drawable.valdetro_mark),
        contentDescription = "ValdeTro",
        modifier = modifier.size(size),
        contentScale = ContentScale.Fit,
    )
}

@Composable
fun ValdeTroLogoFull(
    size: Dp = 200.dp,
    modifier: Modifier = Modifier,
) {
    // This works like the mark, but draws the full-logo drawable and defaults to a larger square.
    Image(
        painter = painterResource(Res.drawable.valdetro_logo),
        contentDescription = "ValdeTro",
        modifier = modifier.size(size),
        contentScale = ContentScale.Fit,
    )
}

@Composable
fun ValdeTroWordmark(
    modifier: Modifier = Modifier,
    color: Color = Color.White,
    size: Dp = 26.dp,
) {
    // The Dp value's raw number is reused as the font size, so 26.dp becomes 26.sp. The text
    // therefore follows the user's font scale, while the image sizes do not. The negative letter
    // spacing tightens the glyphs.
    Text(
        text = "ValdeTro",
        modifier = modifier,
        color = color,
        style = MaterialTheme.typography.headlineMedium.copy(
            fontSize = size.value.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = (-0.4).sp,
        ),
    )
}

/** Circular badge with the ValdeTro logo on a white background. */
@Composable
fun ValdeTroLogoBadge(
    size: Dp = 112.dp,
    modifier: Modifier = Modifier,
) {
    // The shadow comes before the clip and uses clip = false, so it is drawn outside the circle
    // instead of being cut off. The clip then confines the white background to the circle.
    Box(
        modifier = modifier
            .size(size)
            .shadow(elevation = 18.dp, shape = CircleShape, clip = false)
            .clip(CircleShape)
            .background(Color.White),
        contentAlignment = Alignment.Center,
    ) {
        // The default 112dp badge gives a logo of about 103dp. The corners of that square extend
        // past the circle, so anything drawn there is clipped.
        ValdeTroLogoFull(size = size * 0.92f)
    }
}

/** Compact header brand row: mini logo + wordmark. */
@Composable
fun BrandHeaderRow(
    name: String, // unused
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A 34dp tile around a 28dp mark leaves a 3dp white margin on each side.
        Box(
            modifier = Modifier
                .size(34.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(Color.White),
            contentAlignment = Alignment.Center,
        ) { ValdeTroMark(size = 28.dp) }
        Spacer(Modifier.width(8.dp))
        // This passes 21.dp, which renders as 21.sp text.
        ValdeTroWordmark(color = MbTheme.colors.textPrimary, size = 21.dp)
    }
}
