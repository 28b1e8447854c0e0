package com.valdetro.app.ui.screens.people

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.valdetro.app.core.data.AppState
import com.valdetro.app.core.design.BadgeTone
import com.valdetro.app.core.design.MbBadge
import com.valdetro.app.core.design.MbCard
import com.valdetro.app.core.design.MbTheme
import com.valdetro.app.core.model.Debt
import com.valdetro.app.core.util.Dates
import com.valdetro.app.core.util.Money

@Composable
private fun DebtSummary(label: String, value: Double, tint: Color, modifier: Modifier = Modifier) {
    val c = MbTheme.colors
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(14.dp))
            .background(c.surface)
            .padding(12.dp),
    ) {
        Text(label, style = MaterialTheme.typography.labelSmall, color = c.textMuted)
        Spacer(Modifier.height(4.dp))
        Text(
            Money.formatShort(value),
            style = MaterialTheme.typography.titleLarge,
            color = tint,
            maxLines = 1,
        )
    }
}

/**
 * One card per debt. The overdue check compares due dates as strings, which orders them correctly
 * only while both sides use the same ISO date form.
 */
@Composable
private fun DebtRow(debt: Debt, state: AppState, onPay: () -> Unit) {
    val t = state.t
    val c = MbTheme.colors
    // A debt is overdue when it is not paid and its ISO due date lies before today
    val overdue = debt.status != "PAID" && debt.dueDate != null &&
        debt.dueDate < Dates.isoDate(Dates.now())
    // Order matters: PAID wins over everything, and overdue is checked before PARTIAL, so a partly
    // paid debt past its due date shows Danger rather than Warning.
    val tone = when {
        debt.status == "PAID" -> BadgeTone.Success
        overdue -> BadgeTone.Danger
        debt.status == "PARTIAL" -> BadgeTone.Warning
        else -> BadgeTone.Info
    }
    // Keeps the same branch order as the tone above, so the badge text always matches its colour.
    val label = when {
        debt.status == "PAID" -> t.paid
        overdue -> t.overdue.toString()
        debt.status == "PARTIAL" -> t.partial
        else -> t.due
    }
    MbCard(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 5.dp), padding = 14.dp) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // A missing due date renders as empty text but still takes the weight, so the badge
            // stays right-aligned.
            Text(
                debt.dueDate ?: "",
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodySmall,
                color = if (overdue) MaterialTheme.colorScheme.error else c.textMuted,
            )
            MbBadge(label, tone)
        }
        // Paid debts get no pay button.
        if (debt.status != "PAID") {
            Spacer(Modifier.height(8.dp))
            TextButton(onClick = onPay) { Text(t.paid) }
        }
    }
}
