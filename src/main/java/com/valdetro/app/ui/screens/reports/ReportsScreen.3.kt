package com.valdetro.app.ui.screens.reports

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.valdetro.app.core.design.MbPalette
import com.valdetro.app.core.design.MoneyCompact
import com.valdetro.app.core.design.ProgressBar
import com.valdetro.app.core.i18n.Strings
import com.valdetro.app.core.model.CashFlow
import com.valdetro.app.core.model.CashFlowLine
import com.valdetro.app.core.util.Money
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

// Cash-flow summary block of the reports screen: the in and out totals, the net
// figure with its progress bar, and the first breakdown rows.
@Composable
private fun ColumnScope.CashFlowContent(flow: CashFlow?, c: MbPalette, t: Strings) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(t.inLabel, color = c.successText, style = MaterialTheme.typography.labelSmall)
            Text("TZS ${Money.formatShort(Money.parse(flow?.inflow))}", color = c.textPrimary, style = MaterialTheme.typography.titleLarge)
        }
        Column(Modifier.weight(1f)) {
            Text(t.outLabel, color = c.dangerText, style = MaterialTheme.typography.labelSmall)
            Text("TZS ${Money.formatShort(Money.parse(flow?.outflow))}", color = c.textPrimary, style = MaterialTheme.typography.titleLarge)
        }
        Column(horizontalAlignment = Alignment.End) {
            Text(t.net, color = c.textMuted, style = MaterialTheme.typography.labelSmall)
            MoneyCompact(Money.parse(flow?.net), style = MaterialTheme.typography.titleLarge, color = c.successText)
        }
    }
    Spacer(Modifier.height(12.dp))
    // Inflows below 1, including zero, are raised to 1 so the division below never divides by
    // zero; small inflows then act as 1.
    val inflow = Money.parse(flow?.inflow).coerceAtLeast(1.0)
    // The net share of inflow fills the bar, clamped to 0..1: inflow 200000 with net 50000 gives
    // 0.25, a negative net shows an empty bar, and a net above inflow shows a full one.
    val netPct = (Money.parse(flow?.net) / inflow).toFloat().coerceIn(0f, 1f)
    ProgressBar(progress = netPct, color = c.success, height = 7.dp)
    Spacer(Modifier.height(14.dp))
    // Only the first four breakdown rows are drawn, and nothing is drawn when flow or its
    // breakdown is null.
    flow?.breakdown?.take(4)?.forEach { row ->
        Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            // Only a type of exactly "IN" counts as inflow; any other value is styled as outflow,
            // here and in the amount text.
            Box(Modifier.size(6.dp).clip(CircleShape).background(if (row.type == "IN") c.success else c.danger))
            Spacer(Modifier.width(8.dp))
            Text(row.label, style = MaterialTheme.typography.bodySmall, color = c.textSecondary, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
            Text(
                "${if (row.type == "IN") "+" else "−"} ${Money.formatShort(Money.parse(row.amount))}",
                style = MaterialTheme.typography.labelMedium, color = if (row.type == "IN") c.successText else c.dangerText
            )
        }
    }
}
