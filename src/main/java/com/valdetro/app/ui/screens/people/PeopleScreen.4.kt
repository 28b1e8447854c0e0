package com.valdetro.app.ui.screens.people

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.valdetro.app.core.design.BadgeTone
import com.valdetro.app.core.design.MbIcon
import com.valdetro.app.core.design.MbIconView
import com.valdetro.app.core.design.MbPalette
import com.valdetro.app.core.design.StatusPill
import com.valdetro.app.core.i18n.Strings
import com.valdetro.app.core.model.Debt
import com.valdetro.app.core.util.Money

/**
 * Card content of a debt row: the person and debt type, the remaining amount
 * with its due date, and a payment action while the debt is not paid.
 */
@Composable
private fun ColumnScope.debtRowContent(
    debt: Debt, palette: MbPalette, typeLabel: String, typeTone: BadgeTone,
    strings: Strings, onPayment: () -> Unit, isOverdue: Boolean
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Any type other than "OWE_ME" gets the warning colours and the downward icon, so only
        // that exact value is treated as money owed to the user.
        Box(Modifier.size(40.dp).clip(RoundedCornerShape(12.dp))
            .background(if (debt.type == "OWE_ME") palette.successBg else palette.warningBg),
            contentAlignment = Alignment.Center) {
            MbIconView(if (debt.type == "OWE_ME") MbIcon.TrendingUp else MbIcon.TrendingDown, 19.dp,
                if (debt.type == "OWE_ME") palette.successText() else palette.warningText())
        }
        Spacer(Modifier.width(10.dp))
        // The weighted column takes the leftover width, so long names are cut with an ellipsis
        // instead of pushing the pill off screen.
        Column(Modifier.weight(1f)) {
            Text(debt.personName, color = palette.textPrimary, style = MaterialTheme.typography.titleMedium, overflow = TextOverflow.Ellipsis, maxLines = 1)
            // A missing description falls back to the direction label, so this line is never
            // empty.
            Text(debt.description ?: (if (debt.type == "OWE_ME") strings.oweMe else strings.iOwe), color = palette.textMuted,
                style = MaterialTheme.typography.labelSmall, overflow = TextOverflow.Ellipsis, maxLines = 1)
        }
        StatusPill(typeLabel, typeTone)
    }
    Spacer(Modifier.height(10.dp))
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text("TZS ${Money.format(debt.remaining, 0)}", color = palette.textPrimary, style = MaterialTheme.typography.titleLarge)
            // At most the first ten characters of the due date are shown, and a null date shows a
            // dash.
            Text("${strings.due}: ${debt.dueDate?.take(10) ?: "—"}",
                color = if (isOverdue) palette.dangerText() else palette.textMuted,
                style = MaterialTheme.typography.labelSmall)
        }
        // The payment action is hidden only when status is exactly "PAID"; any other value,
        // including an unknown one, still shows it.
        if (debt.status != "PAID") {
            // Clipping before clickable keeps the ripple inside the rounded shape, and padding
            // after clickable makes the padded area part of the touch target.
            Row(Modifier.clip(RoundedCornerShape(10.dp)).background(palette.primary.copy(alpha = 0.1f))
                .clickable(onClick = onPayment).padding(horizontal = 12.dp, vertical = 7.dp),
                verticalAlignment = Alignment.CenterVertically) {
                MbIconView(MbIcon.Card, 14.dp, palette.primary)
                Spacer(Modifier.width(5.dp))
                Text(strings.recordPayment, color = palette.primary, style = MaterialTheme.typography.labelMedium)
            }
        }
    }
}
