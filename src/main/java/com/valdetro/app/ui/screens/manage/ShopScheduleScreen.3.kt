package com.valdetro.app.ui.screens.manage

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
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
import com.valdetro.app.core.data.AppState
import com.valdetro.app.core.design.MbIcon
import com.valdetro.app.core.design.MbIconButton
import com.valdetro.app.core.design.MbIconView
import com.valdetro.app.core.design.MbPalette
import com.valdetro.app.core.i18n.ShopStrings
import com.valdetro.app.core.model.ShopHoliday

// One holiday entry inside a card: the holiday's date and reason, plus a delete button.
@Composable
private fun HolidayRow(c: MbPalette, state: AppState, holiday: ShopHoliday, s: ShopStrings) {
    Row(
        Modifier.fillMaxWidth().padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier.size(38.dp).clip(RoundedCornerShape(11.dp)).background(c.warning.copy(alpha = 0.12f)),
            contentAlignment = Alignment.Center,
        ) { MbIconView(MbIcon.Calendar, 18.dp, c.warning) }
        Spacer(Modifier.width(12.dp))
        // Weight 1 gives this column all width left after the icon tile and button, so a long
        // reason is cut short rather than pushing the delete button off the row.
        Column(Modifier.weight(1f)) {
            // Only the first ten characters of the date are shown; a shorter string is shown
            // whole.
            Text(holiday.date.take(10), color = c.textPrimary, style = MaterialTheme.typography.titleSmall)
            // A null reason falls back to the generic holidays label, and one line with an
            // ellipsis keeps every row the same height.
            Text(
                holiday.reason ?: s.holidays,
                color = c.textMuted,
                style = MaterialTheme.typography.labelSmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // A tap deletes at once, with no confirmation step in this row.
        MbIconButton(MbIcon.Trash, { deleteHoliday(state, holiday) }, tint = c.danger)
    }
}
