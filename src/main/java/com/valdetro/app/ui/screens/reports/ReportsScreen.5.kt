package com.valdetro.app.ui.screens.reports

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.valdetro.app.core.design.MbIcon
import com.valdetro.app.core.design.MbIconView
import com.valdetro.app.core.design.MbTheme

// A clipped, clickable column that holds an icon and a label.
@Composable
private fun ExportTile(icon: MbIcon, label: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    val c = MbTheme.colors
    // Modifier order matters here. Clip comes first so the background and the click ripple stay
    // inside the rounded corners. Padding comes after clickable, so the padded area is also part
    // of the touch target.
    Column(modifier = modifier.clip(shape = RoundedCornerShape(14.dp)).background(color = c.surface).clickable(onClick = onClick).padding(vertical = 14.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Companion.CenterHorizontally) {
        MbIconView(icon, 20.dp, c.primary)
        Spacer(modifier = Modifier.height(6.dp))
        Text(label, color = c.textSecondary, style = MaterialTheme.typography.labelMedium)
    }
}


@Composable
private fun InsightCard(insight: LedgerInsight) {
    val c = MbTheme.colors
    // These three exhaustive whens map each tone to a tint, an icon colour and an icon. A new
    // LedgerInsightTone value must be added to all three.
    val iconBg = when (insight.tone) {
        LedgerInsightTone.GOOD -> c.sageTint
        // At 10% alpha, danger gives a faint tint to sit beside the other tones' tint colours.
        LedgerInsightTone.BAD -> c.danger.copy(alpha = 0.10f)
        LedgerInsightTone.NEUTRAL -> c.primaryTint
    }
    val iconFg = when (insight.tone) {
        LedgerInsightTone.GOOD -> c.sage
        LedgerInsightTone.BAD -> c.danger
        LedgerInsightTone.NEUTRAL -> c.primary
    }
    val icon = when (insight.tone) {
        LedgerInsightTone.GOOD -> MbIcon.TrendingUp
        LedgerInsightTone.BAD -> MbIcon.Info
        LedgerInsightTone.NEUTRAL -> MbIcon.BarChart
    }
    Column(
        modifier = Modifier
            .background(Color.White, RoundedCornerShape(10.dp))
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // An 18dp circle around a 10dp icon leaves 4dp of tint on each side.
            Box(
                modifier = Modifier
                    .size(18.dp)
                    .background(iconBg, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                MbIconView(icon, 10.dp, iconFg)
            }
            Text(
                text = insight.title,
                style = MaterialTheme.typography.labelLarge,
                color = c.body,
            )
        }
        Text(
            text = insight.detail,
            style = MaterialTheme.typography.bodySmall,
            color = c.mute,
        )
    }
}
