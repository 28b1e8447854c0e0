/*
 * Composables for showing and choosing the app language from the Lang entries.
 * LanguagePickerOverlay lists every Lang in a bottom panel over a dimmed full-screen box. It
 * reports a row tap through onPick and any close action through onDismiss. LanguagePill and
 * LanguageCard only display `current` and pass taps to their onClick, which a caller can use to
 * open the overlay. None of these functions store the selection, so the caller must supply the new
 * `current` after onPick for the check mark and highlight to move. Colors come from MbTheme.colors
 * and text styles from MaterialTheme.typography.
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.valdetro.app.core.i18n.Lang

/**
 * LanguagePicker — the overlay language picker, the LanguagePill trigger,
 * the LanguageCard row and a small badge / dim helper.
 */

// ── Bottom-sheet picker ───────────────────────────────────────────────────────
/**
 * Bottom sheet on a 50% scrim — native name + English sub-label per row, RTL
 * badge on right-to-left languages, check on the current language, dismiss on
 * scrim tap. Animated with a fade scrim + a 6% scale-lift on the panel.
 */
@Composable
fun LanguagePickerOverlay(
    current: Lang,
    title: String,
    subtitle: String,
    cancelLabel: String,
    onPick: (Lang) -> Unit,
    onDismiss: () -> Unit,
) {
    val colors = MbTheme.colors

    // The flag starts false, so the first frame draws a clear scrim and a squashed panel.
    // LaunchedEffect(Unit) sets it to true once, after the overlay first enters composition, which
    // starts both animations below. If it began as true, animateFloatAsState would start at its
    // target and nothing would animate.
    var appeared by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) { appeared = true }
    // Scrim alpha fades from 0 to 0.5 over 180 ms.
    val scrim by animateFloatAsState(
        targetValue = if (appeared) 0.5f else 0f,
        animationSpec = tween(180),
    )
    // Lift runs from 1 to 0 over 260 ms. The panel's vertical scale is 1 - lift * 0.06, so it
    // grows from 0.94 to 1.0 while the scrim fades in.
    val lift by animateFloatAsState(
        targetValue = if (appeared) 0f else 1f,
        animationSpec = tween(260),
    )

    // The full-screen box carries the scrim color and the dismiss click, so a tap on the dimmed
    // area around the panel calls onDismiss. BottomCenter alignment pins the panel to the bottom
    // edge.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = scrim))
            .clickable { onDismiss() },
        contentAlignment = Alignment.BottomCenter,
    ) {
        // On wide screens the panel is capped at 560 dp and centered by the parent's alignment.
        // The clip comes before the background, so only the top corners are rounded. The two
        // padding calls add up to 18 dp on the sides, 10 dp on top and 22 dp at the bottom.
        Column(
            modifier = Modifier
                .widthIn(max = 560.dp)
                .fillMaxWidth()
                .scale(1f, 1f - lift * 0.06f)
                .clip(RoundedCornerShape(topStart = 26.dp, topEnd = 26.dp))
                .background(colors.surface)
                .clickable(enabled = false) { }                           // inert click modifier on the panel
                .padding(horizontal = 18.dp)
                .padding(top = 10.dp, bottom = 22.dp),
        ) {
            // grabber
            Box(
                Modifier
                    .align(Alignment.CenterHorizontally)
                    .width(42.dp)
                    .height(4.dp)
                    .clip(CircleShape)
                    .background(colors.border),
            )
            Spacer(Modifier.height(16.dp))

            // title row + close
            Row(verticalAlignment = Alignment.CenterVertically) {
                // With weight(1f), the title and subtitle take all the width left over, which
                // pushes the close button to the end of the row.
                Column(Modifier.weight(1f)) {
                    Text(
                        title,
                        color = colors.textPrimary,
                        style = MaterialTheme.typography.headlineSmall,
                    )
                    Spacer(Modifier.height(2.dp))
                    Text(
                        subtitle,
                        color = colors.textMuted,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // The close button, the scrim and the cancel button all lead to the same onDismiss
                // callback.
                MbIconButton(
                    icon = MbIcon.Close,
                    onClick = onDismiss,
                    size = 34.dp,
                    iconSize = 16.dp,
                    tint = colors.textMuted,
                )
            }
            Spacer(Modifier.height(14.dp))

            // options
            Lang.entries.forEach { lang ->
                val selected = lang == current
                // One row is drawn per Lang.entries, in declaration order. A tap calls onPick with
                // that Lang, even when it is already `current`, and does not call onDismiss
                // itself. The bottom padding comes before clip, so the 8 dp gap between rows stays
                // outside the rounded, tappable area. The selected row gets a 10% primary tint and
                // a 1.4 dp primary border. Other rows get a transparent 1 dp border, which keeps
                // the same modifier chain in both cases.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 8.dp)
                        .clip(RoundedCornerShape(14.dp))
                        .background(
                            if (selected) colors.primary.copy(alpha = 0.10f) else colors.surface2,
                        )
                        .border(
                            width = if (selected) 1.4.dp else 1.dp,
                            color = if (selected) colors.primary else Color.Transparent,
                            shape = RoundedCornerShape(14.dp),
                        )
                        .clickable { onPick(lang) }
                        .padding(horizontal = 13.dp, vertical = 11.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // A 36 dp tile shows the language's badge text. The selected tile uses
                    // colors.primaryGradient. An unselected tile uses a gradient whose two stops
                    // are both colors.surface, which reads as a solid color while letting both
                    // branches pass a Brush to background.
                    Box(
                        modifier = Modifier
                            .size(36.dp)
                            .clip(RoundedCornerShape(11.dp))
                            .background(
                                if (selected) {
                                    Brush.linearGradient(colors.primaryGradient)
                                } else {
                                    Brush.linearGradient(listOf(colors.surface, colors.surface))
                                },
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            lang.badge,
                            color = if (selected) colors.onPrimary else colors.textSecondary,
                            style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold),
                        )
                    }
                    Spacer(Modifier.width(12.dp))
                    Column(Modifier.weight(1f)) {
                        Text(
                            lang.nativeName,
                            color = if (selected) colors.primary else colors.textPrimary,
                            style = MaterialTheme.typography.titleMedium,
                        )
                        Text(
                            lang.englishName,
                            color = colors.textMuted,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                    // The "RTL" tag appears only for languages whose isRtl is true, just before
                    // the check ring.
                    if (lang.isRtl) {
                        Text(
                            "RTL",
                            color = colors.textMuted,
                            style = MaterialTheme.typography.labelSmall,
                            modifier = Modifier.padding(end = 8.dp),
                        )
                    }
                    // check / empty ring
                    Box(
                        modifier = Modifier
                            .size(22.dp)
                            .clip(CircleShape)
                            .background(if (selected) colors.primary else Color.Transparent)
                            .border(
                                width = 1.4.dp,
                                color = if (selected) colors.primary else colors.border,
                                shape = CircleShape,
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Only the selected row draws the check icon inside a filled primary
                        // circle. Every other row shows an empty ring drawn with colors.border.
                        if (selected) MbIconView(MbIcon.Check, 12.dp, tint = colors.onPrimary)
                    }
                }
            }
            Spacer(Modifier.height(4.dp))
            // A full-width ghost button labelled with cancelLabel is the third way to call
            // onDismiss.
            MbButton(
                text = cancelLabel,
                onClick = onDismiss,
                style = MbButtonStyle.Ghost,
                fullWidth = true,
                height = 44.dp,
            )
        }
    }
}

// ── Overlay trigger pill ──────────────────────────────────────────────────────
/** A tappy language pill: 🌐 + the current language's short badge + chevron. */
@Composable
fun LanguagePill(
    current: Lang,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    tint: Color = Color.White,
    background: Color = Color.White.copy(alpha = 0.14f),
) {
    // The caller's modifier comes first in the chain, so any size or offset it sets applies before
    // the clip, background and click area. By default the pill draws a white glyph, badge and
    // chevron on a 14% white background.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(11.dp))
            .background(background)
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 7.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center,
    ) {
        MbIconView(MbIcon.Globe, 14.dp, tint = tint)
        Spacer(Modifier.width(6.dp))
        Text(
            current.badge,
            color = tint,
            style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold),
        )
        Spacer(Modifier.width(3.dp))
        // The chevron uses the tint at 85% alpha, so it reads slightly weaker than the globe and
        // badge.
        MbIconView(MbIcon.ChevronDown, 12.dp, tint = tint.copy(alpha = 0.85f))
    }
}

// ── Language row card ─────────────────────────────────────────────────────────
/** Row card: globe glyph, label, native + English name, a badge chip and a chevron. */
@Composable
fun LanguageCard(
    current: Lang,
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = MbTheme.colors
    // A full-width card shows the caller's label above the current language's names, followed by a
    // badge chip and a chevron. A tap anywhere on the card goes to onClick.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(colors.surface)
            .border(1.dp, colors.border, RoundedCornerShape(14.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(38.dp)
                .clip(RoundedCornerShape(11.dp))
                .background(colors.primary.copy(alpha = 0.10f)),
            contentAlignment = Alignment.Center,
        ) {
            MbIconView(MbIcon.Globe, 20.dp, tint = colors.primary)
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(label, color = colors.textPrimary, style = MaterialTheme.typography.titleMedium)
            // The native name and the English name are joined with " · " into a single muted line
            // under the label.
            Text(
                "${current.nativeName} · ${current.englishName}",
                color = colors.textMuted,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // badge chip
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(9.dp))
                .background(colors.primary.copy(alpha = 0.12f))
                .padding(horizontal = 8.dp, vertical = 4.dp),
        ) {
            Text(
                current.badge,
                color = colors.primary,
                style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold),
            )
        }
        Spacer(Modifier.width(6.dp))
        MbIconView(MbIcon.ChevronDown, 15.dp, tint = colors.textMuted)
    }
}

// ── Small badge chip ──────────────────────────────────────────────────────────
/** The badge disc for a language. Active = primary. */
@Composable
fun LangBadge(
    lang: Lang,
    selected: Boolean,
    modifier: Modifier = Modifier,
) {
    val colors = MbTheme.colors
    // A 30 dp circle shows lang.badge. When selected is true it uses primary with onPrimary text.
    // Otherwise it uses surface2 with muted text.
    Box(
        modifier = modifier
            .size(30.dp)
            .clip(CircleShape)
            .background(if (selected) colors.primary else colors.surface2),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            lang.badge,
            color = if (selected) colors.onPrimary else colors.textMuted,
            style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold),
        )
    }
}

/** A full-size black dim drawn at the given alpha. */
@Composable
fun SheetDim(alpha: Float, modifier: Modifier = Modifier) {
    // alpha() comes before background(), so the black fill is drawn inside a layer at the given
    // alpha. For example, 0.5 gives half-transparent black and 0 makes the dim invisible. The box
    // has no click handling of its own, so any fade has to be driven by the caller changing
    // `alpha`.
    Box(
        modifier = modifier
            .fillMaxSize()
            .alpha(alpha)
            .background(Color.Black),
    )
}
