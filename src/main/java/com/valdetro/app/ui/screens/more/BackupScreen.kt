/*
 * Shows a backup card, the current sync status and a button that downloads a JSON backup of all
 * data. The status card reads state.pendingSync and state.offlineMode. The button calls
 * state.exportData with all and json. It shares state.exportBusy with the other exports, so it is
 * disabled while any export is running.
 */
package com.valdetro.app.ui.screens.more

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.valdetro.app.core.data.AppState
import com.valdetro.app.core.design.MbButton
import com.valdetro.app.core.design.MbCard
import com.valdetro.app.core.design.MbIcon
import com.valdetro.app.core.design.MbIconView
import com.valdetro.app.core.design.MbTheme
import com.valdetro.app.core.design.MbTopBar

/**
 * Backup (also shown for sync issues): the backup card, the sales waiting to sync, and the
 * download of a JSON backup of all data.
 */
@Composable
fun BackupScreen(state: AppState) {
    val t = state.t
    val c = MbTheme.colors
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        MbTopBar(title = t.moreBackup)
        // Clip before the gradient rounds the fill to 18dp. The outer padding keeps the card off
        // the screen edges, and the inner 18dp pads its content.
        Column(
            Modifier.fillMaxWidth().padding(horizontal = 16.dp).clip(RoundedCornerShape(18.dp))
                .background(Brush.linearGradient(c.brandGradient)).padding(18.dp)
        ) {
            // Backup card content: shield icon with title and description stacked in the card's column
            MbIconView(MbIcon.Shield, 26.dp, Color.White)
            Spacer(Modifier.height(10.dp))
            Text("Data yako iko salama", color = Color.White, style = MaterialTheme.typography.titleLarge)
            Spacer(Modifier.height(4.dp))
            Text("Pakua backup ya JSON au rejesha kutoka faili", color = Color.White.copy(alpha = 0.82f), style = MaterialTheme.typography.bodySmall)
        }

        Spacer(Modifier.height(14.dp))
        MbCard(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Any count above zero shows the refresh icon in the warning colour and puts the
                // count before the pending label, so 3 reads as 3 followed by syncPending. Zero
                // shows the check and the done label.
                val pending = state.pendingSync
                MbIconView(if (pending > 0) MbIcon.Refresh else MbIcon.Check, 20.dp, if (pending > 0) c.warning else c.success)
                Spacer(Modifier.width(10.dp))
                Text(
                    if (pending > 0) "$pending ${t.syncPending}" else t.syncDone,
                    color = c.textPrimary, style = MaterialTheme.typography.titleMedium
                )
            }
            // The offline note is added under the status only in offline mode. The count is shown
            // either way.
            if (state.offlineMode) {
                Spacer(Modifier.height(10.dp))
                Text(t.stateOfflineTitle, color = c.textPrimary, style = MaterialTheme.typography.labelLarge)
                Text(t.stateOfflineBody, color = c.textMuted, style = MaterialTheme.typography.bodySmall)
            }
        }

        // The label turns to loading only for the all-json key, but the button is disabled for any
        // running export. An export started elsewhere therefore greys it out while it keeps its
        // normal label.
        Spacer(Modifier.height(14.dp))
        // The backup is the same "all" JSON export the reports screen offers.
        MbButton(
            if (state.exportBusy == "all-json") t.loading else "${t.moreBackup} · JSON",
            { state.exportData("all", "json") },
            Modifier.padding(horizontal = 16.dp), icon = MbIcon.Download,
            enabled = state.exportBusy == null, fullWidth = true,
        )
        Spacer(Modifier.height(30.dp))
    }
}
