/*
 * Compose pieces for choosing a country and typing a phone number, all coloured from
 * MbTheme.colors. CountryPickerOverlay dims the screen and slides up a sheet listing every Country
 * entry, reporting a tapped row through onPick and any close through onDismiss. It keeps no
 * selection of its own, so the caller must pass the new country back as current and remove the
 * overlay itself. MbPhoneField and CountryPill only show the chosen country's codes and call their
 * click callbacks. Opening the overlay is up to the caller.
 */
package com.valdetro.app.core.design

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valdetro.app.core.util.Country
import com.valdetro.app.core.util.Phone

/**
 * App-drawn country picker: a scrim that fades in over the screen and a bottom sheet
 * listing every [Country], with the [current] one highlighted.
 */
@Composable
fun CountryPickerOverlay(
    current: Country,
    title: String,
    subtitle: String,
    cancelLabel: String,
    onPick: (Country) -> Unit,
    onDismiss: () -> Unit,
) {
    // Resolved once per composition; every colour below comes from this palette.
    val c = MbTheme.colors
    // Starts false and is flipped to true only after the first composition, so both animations
    // below see a change of target and actually run. Starting it at true would show the sheet at
    // once with no fade or scale. It is never set back to false, so the overlay has no exit
    // animation and vanishes when the caller stops composing it.
    val appeared = remember { mutableStateOf(false) }
    LaunchedEffect(Unit) { appeared.value = true }
    // Scrim alpha goes from 0 to 0.5 over 180 ms, while the sheet settles over a longer 260 ms.
    val scrim by animateFloatAsState(targetValue = if (appeared.value) 0.5f else 0f, animationSpec = tween(180))
    // 1 before the sheet has appeared, 0 once it is in place; drives the vertical scale-in.
    val lift by animateFloatAsState(
        targetValue = if (appeared.value) 0f else 1f,
        animationSpec = tween(260),
    )

    // Fills the whole screen, so a tap anywhere outside the sheet calls onDismiss. BottomCenter
    // pins the sheet to the bottom edge.
    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = scrim))
            .clickable(onClick = onDismiss),
        contentAlignment = Alignment.BottomCenter,
    ) {
        // The sheet is at most 560 dp wide. Its scaleY is 1 - lift * 0.06: it starts at 0.94 and
        // reaches 1.0 when lift hits 0, and halfway (lift 0.5) it is 0.97. Clip and background
        // come before the padding, so the surface colour fills the rounded shape and the content
        // sits inside it.
        Column(
            modifier = Modifier
                .widthIn(max = 560.dp)
                .fillMaxWidth()
                .scale(scaleX = 1f, scaleY = 1f - lift * 0.06f)
                .clip(RoundedCornerShape(topStart = 26.dp, topEnd = 26.dp))
                .background(c.surface)
                .clickable(enabled = false, onClick = {})
                .padding(horizontal = 18.dp)
                .padding(top = 10.dp, bottom = 22.dp),
        ) {
            // Drag handle.
            Box(
                Modifier
                    .align(Alignment.CenterHorizontally)
                    .width(42.dp)
                    .height(4.dp)
                    .clip(CircleShape)
                    .background(c.border),
            )
            Spacer(Modifier.height(16.dp))

            // The weighted text column takes all width left over, which keeps the close button at
            // the end of the row.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(
                        text = title,
                        color = c.textPrimary,
                        style = MaterialTheme.typography.headlineSmall,
                    )
                    Spacer(Modifier.height(2.dp))
                    Text(
                        text = subtitle,
                        color = c.textMuted,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // Same onDismiss as the scrim and the cancel button, so all three ways of closing
                // behave alike.
                MbIconButton(
                    icon = MbIcon.Close,
                    onClick = onDismiss,
                    tint = c.textMuted,
                    size = 34.dp,
                    iconSize = 16.dp,
                )
            }

            Spacer(Modifier.height(14.dp))

            // The list is capped at 420 dp and scrolls past that. It is a plain Column, so every
            // country row is composed at once.
            Column(Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState())) {
                // Rows follow the declaration order of the Country enum.
                for (country in Country.entries) {
                    // current is a non-null Country, so exactly one row matches and is
                    // highlighted.
                    val selected = country == current
                    val rowBg = if (selected) c.primary.copy(alpha = 0.1f) else c.surface2
                    // The selected row gets a 1.4 dp primary border. The others get a 1 dp
                    // transparent one, so every row keeps the same rounded outline shape.
                    val border = if (selected) 1.4.dp else 1.dp
                    val rowBorder = if (selected) c.primary else Color.Transparent
                    // The bottom padding comes before clip and background, so the 8 dp gap stays
                    // outside the tinted area. The inner padding comes after clickable, so the
                    // whole padded row is the touch target. A tap only calls onPick and does not
                    // close the sheet.
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .padding(bottom = 8.dp)
                            .clip(RoundedCornerShape(14.dp))
                            .background(rowBg)
                            .border(border, rowBorder, RoundedCornerShape(14.dp))
                            .clickable { onPick(country) }
                            .padding(horizontal = 13.dp, vertical = 11.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The ISO badge switches to a primary fill with onPrimary text when its
                        // row is selected.
                        Box(
                            Modifier
                                .size(36.dp)
                                .clip(RoundedCornerShape(11.dp))
                                .background(if (selected) c.primary else c.surface),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(
                                text = country.iso,
                                color = if (selected) c.onPrimary else c.textSecondary,
                                style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold),
                            )
                        }
                        Spacer(Modifier.width(12.dp))
                        // Weighted, so the check mark added for the selected row is pushed to the
                        // trailing edge.
                        Column(Modifier.weight(1f)) {
                            Text(
                                text = country.title,
                                color = if (selected) c.primary else c.textPrimary,
                                style = MaterialTheme.typography.titleMedium,
                            )
                            // For a country whose nationalLength is 3, the hint is the dial code,
                            // then " · 0", then three dots.
                            Text(
                                // Dial code, a leading 0, then one '•' per national digit.
                                text = "${country.dial} · 0" + "•".repeat(country.nationalLength),
                                color = c.textMuted,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                        if (selected) MbIconView(MbIcon.Check, 15.dp, c.primary)
                    }
                }
            }

            Spacer(Modifier.height(4.dp))
            // Full-width ghost button that closes the sheet the same way as the scrim and the
            // close icon.
            MbButton(text = cancelLabel, onClick = onDismiss, style = MbButtonStyle.Ghost, fullWidth = true, height = 44.dp)
        }
    }
}

/**
 * Phone-number field with an in-line country/dial-code selector: a dial-code + chevron
 * pill, a divider, then the national-number input.
 */
@Composable
fun MbPhoneField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    country: Country,
    onCountryClick: () -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String? = null,
    error: String? = null,
    enabled: Boolean = true,
    imeAction: ImeAction = ImeAction.Next,
) {
    val c = MbTheme.colors
    // Any non-null error, even an empty string, switches the border, and the label at 205, to the
    // danger colour.
    val borderTone = if (error != null) c.danger else c.border

    Column(modifier) {
        Text(
            text = label,
            color = if (error != null) c.danger else c.textSecondary,
            style = MaterialTheme.typography.labelMedium,
        )
        Spacer(Modifier.height(6.dp))

        // The border is drawn after clip and background, so it traces the same 13 dp rounded
        // outline.
        Row(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(13.dp))
                .background(c.surface)
                .border(1.dp, borderTone, RoundedCornerShape(13.dp)),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Country selector — dial code + chevron.
            Row(
                Modifier
                    .clip(RoundedCornerShape(13.dp))
                    .clickable(enabled = enabled, onClick = onCountryClick)
                    .padding(horizontal = 10.dp, vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Only the dial code is shown here. value holds just the national number, so the
                // two are kept apart and the caller must join them if needed.
                Text(
                    text = country.dial,
                    color = c.textPrimary,
                    style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold),
                )
                Spacer(Modifier.width(4.dp))
                MbIconView(MbIcon.ChevronDown, 13.dp, c.textMuted)
            }

            // Divider between pill and input.
            Box(Modifier.width(1.dp).height(24.dp).background(c.border))

            Spacer(Modifier.width(10.dp))

            // National-number input. Digits only, capped at 15.
            Box(Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
                // The placeholder sits under the field in the same Box and shows only while value
                // is empty, so the first digit hides it.
                if (value.isEmpty() && placeholder != null) {
                    Text(placeholder, color = c.textMuted, style = MaterialTheme.typography.bodyMedium)
                }
                // A controlled field: it always shows value. Raw input goes through Phone.digits,
                // and only the first 15 characters of that result are forwarded; a paste yielding
                // 17 digits passes on only the first 15. If the caller does not write the result
                // back into value, the text does not change. The test tag and content description
                // both reuse label, so two fields with the same label share a tag.
                BasicTextField(
                    value = value,
                    onValueChange = { raw -> onValueChange(Phone.digits(raw).take(15)) },
                    enabled = enabled,
                    singleLine = true,
                    textStyle = MaterialTheme.typography.bodyMedium.copy(color = c.textPrimary, fontSize = 15.sp),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone, imeAction = imeAction),
                    cursorBrush = SolidColor(c.primary),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 14.dp)
                        .testTag(label)
                        .semantics { contentDescription = label },
                )
            }
            // Trailing gap so typed text does not touch the right border.
            Spacer(Modifier.width(12.dp))
        }

        // The message appears below the box only when error is non-null.
        if (error != null) {
            Spacer(Modifier.height(4.dp))
            Text(error, color = c.danger, style = MaterialTheme.typography.labelSmall)
        }
    }
}

/** Compact trigger pill showing a country's ISO code and dial code. */
@Composable
fun CountryPill(country: Country, onClick: () -> Unit, modifier: Modifier = Modifier) {
    val c = MbTheme.colors
    // clip comes before clickable, so the press ripple stays inside the rounded 11 dp shape.
    // Centred arrangement keeps the content centred if the caller's modifier makes the pill wider.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(11.dp))
            .background(c.surface2)
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 7.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center,
    ) {
        // The ISO code is bold and brighter, and the dial code smaller and muted, so the code
        // reads first.
        Text(country.iso, color = c.textSecondary, style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold))
        Spacer(Modifier.width(5.dp))
        Text(country.dial, color = c.textMuted, style = MaterialTheme.typography.labelSmall)
        Spacer(Modifier.width(3.dp))
        // The chevron uses the muted colour at 85% alpha, a step fainter than the dial code beside
        // it.
        MbIconView(MbIcon.ChevronDown, 12.dp, c.textMuted.copy(alpha = 0.85f))
    }
}
