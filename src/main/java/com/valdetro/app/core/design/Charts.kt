package com.valdetro.app.core.design

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Horizontal bar filled to [progress] (clamped to 0..1) on a surface2 track. */
@Composable
fun ProgressBar(
    progress: Float,
    color: Color = MbTheme.colors.primary,
    height: Dp = 6.dp,
) {
    val c = MbTheme.colors
    Box(Modifier.fillMaxWidth().height(height).clip(CircleShape).background(c.surface2)) {
        Box(Modifier.fillMaxWidth(progress.coerceIn(0f, 1f)).fillMaxHeight().clip(CircleShape).background(color))
    }
}

/**
 * Column chart: one bar per value, scaled to the largest, with [labels] under the bars (paired by
 * index). [height] is the height of the bar area.
 */
@Composable
fun BarChart(
    values: List<Double>,
    labels: List<String>,
    modifier: Modifier = Modifier,
    height: Dp = 160.dp,
) {
    val c = MbTheme.colors
    // A zero or negative maximum falls back to 1.0, so the division stays defined.
    val max = values.maxOrNull()?.takeIf { it > 0 } ?: 1.0
    Column(modifier.fillMaxWidth()) {
        Row(
            Modifier.fillMaxWidth().height(height),
            horizontalArrangement = Arrangement.spacedBy(MbSpacing.xs.dp),
            verticalAlignment = Alignment.Bottom,
        ) {
            values.forEach { v ->
                // A small floor keeps zero days visible as a stub.
                val f = (v / max).toFloat().coerceIn(0.02f, 1f)
                Box(
                    Modifier.weight(1f).fillMaxHeight(f)
                        .clip(RoundedCornerShape(topStart = 4.dp, topEnd = 4.dp))
                        .background(if (v == max) c.chartPositive else c.chartAccent),
                )
            }
        }
        Box(Modifier.fillMaxWidth().height(1.dp).background(c.chartGrid))
        Spacer(Modifier.height(MbSpacing.xs.dp))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(MbSpacing.xs.dp)) {
            values.indices.forEach { i ->
                Text(
                    labels.getOrElse(i) { "" },
                    modifier = Modifier.weight(1f),
                    color = c.textMuted,
                    maxLines = 1,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}
