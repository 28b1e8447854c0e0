/*
 * Lets the user choose a dataset and a file format, start an export, and see the export jobs. The
 * two choices are local state set through Choices pill rows. The button sends products to
 * state.downloadProductExport and the other datasets to state.exportData. state.loadExports runs
 * once when the screen enters composition. The job list, the offline flag and exportBusy all come
 * from AppState. Offline, the jobs card shows a notice instead of the list.
 */
package com.valdetro.app.ui.screens.more

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.valdetro.app.core.data.AppState
import com.valdetro.app.core.design.BadgeTone
import com.valdetro.app.core.design.MbButton
import com.valdetro.app.core.design.MbCard
import com.valdetro.app.core.design.MbIcon
import com.valdetro.app.core.design.MbIconView
import com.valdetro.app.core.design.MbTheme
import com.valdetro.app.core.design.MbTopBar
import com.valdetro.app.core.design.SectionHeader
import com.valdetro.app.core.design.StatusPill

/**
 * Data exports: pick a dataset and a file format, run the export, and see the export jobs.
 */
@Composable
fun ExportsScreen(state: AppState) {
    val t = state.t
    val c = MbTheme.colors
    // Sales and "all" run as server export jobs; products come from the catalogue download.
    val types = listOf("sales" to t.sales, "products" to t.products, "all" to t.all)
    // Both choices start at sales and xlsx each time the screen enters composition.
    var type by remember { mutableStateOf("sales") }
    var format by remember { mutableStateOf("xlsx") }
    // The catalogue download has no JSON form.
    val formats = listOf("xlsx" to "Excel", "csv" to "CSV", "json" to "JSON")
        .filter { type != "products" || it.first != "json" }

    // Keyed on Unit, so the jobs load once per entry to the screen, not on every recomposition.
    LaunchedEffect(Unit) { state.loadExports() }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        MbTopBar(title = t.inv.exportData, subtitle = t.inv.exportHint)
        MbCard(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
            // Picking products while json is chosen resets the format to xlsx, because the
            // filtered format row no longer offers json and the download would otherwise receive
            // it. Switching back to sales keeps xlsx.
            Choices(types, type) { type = it; if (it == "products" && format == "json") format = "xlsx" }
            Spacer(Modifier.height(10.dp))
            Choices(formats, format) { format = it }
            Spacer(Modifier.height(14.dp))
            // One export runs at a time; exportBusy holds its key until it ends.
            val busy = state.exportBusy != null
            // Products with csv, for example, calls downloadProductExport with csv. Sales and all
            // pass both keys to exportData.
            MbButton(
                if (busy) t.loading else t.exportLabel,
                { if (type == "products") state.downloadProductExport(format) else state.exportData(type, format) },
                icon = MbIcon.Download, enabled = !busy, fullWidth = true,
            )
        }

        Spacer(Modifier.height(20.dp))
        SectionHeader(t.recentActivity, modifier = Modifier.padding(horizontal = 16.dp))
        Spacer(Modifier.height(10.dp))
        MbCard(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
            // The branches are checked in order, so the offline notice wins even when jobs are
            // already loaded.
            when {
                // Jobs live on the server, so offline there is nothing to list or run.
                state.offlineMode -> Row(verticalAlignment = Alignment.CenterVertically) {
                    MbIconView(MbIcon.WifiOff, 18.dp, c.textMuted)
                    Spacer(Modifier.width(8.dp))
                    Text(t.inv.exportNeedsNetwork, color = c.textMuted, style = MaterialTheme.typography.bodyMedium)
                }
                // An empty job list shows the generic empty title.
                state.exportJobs.isEmpty() ->
                    Text(t.emptyTitle, color = c.textMuted, style = MaterialTheme.typography.bodyMedium)
                else -> state.exportJobs.forEach { job ->
                    Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                        MbIconView(MbIcon.Doc, 20.dp, c.primary)
                        Spacer(Modifier.width(10.dp))
                        Column(Modifier.weight(1f)) {
                            // The title falls back from the file name to the dataset's label from
                            // types, then to the raw job type when no label matches.
                            Text(
                                job.fileName ?: (types.find { it.first == job.type }?.second ?: job.type),
                                color = c.textPrimary, maxLines = 1, overflow = TextOverflow.Ellipsis,
                                style = MaterialTheme.typography.titleMedium,
                            )
                            // The format is shown in capitals, so xlsx becomes XLSX. It is
                            // followed by the first ten characters of createdAt, which is the day
                            // alone for a timestamp that starts year-month-day.
                            Text(
                                "${job.format.uppercase()} · ${job.createdAt.take(10)}", color = c.textMuted,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                        // Any status other than DONE or FAILED shows the loading pill, so unknown
                        // status values appear as still in progress.
                        when (job.status) {
                            "DONE" -> StatusPill(t.done, BadgeTone.Success)
                            "FAILED" -> StatusPill(t.inv.exportFailed, BadgeTone.Danger)
                            else -> StatusPill(t.loading, BadgeTone.Info)
                        }
                    }
                }
            }
        }
        Spacer(Modifier.height(30.dp))
    }
}

// A row of pills, one per (key, label); the selected key is highlighted.
@Composable
private fun Choices(options: List<Pair<String, String>>, selected: String, onSelect: (String) -> Unit) {
    // horizontalScroll lets the pills run past the card's width instead of wrapping or being cut
    // off.
    Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(7.dp)) {
        // Tapping a pill passes its key, not its label. Tapping the selected pill calls onSelect
        // again with the same key.
        options.forEach { (key, label) ->
            StatusPill(
                label, if (key == selected) BadgeTone.Brand else BadgeTone.Neutral,
                Modifier.clickable { onSelect(key) },
            )
        }
    }
}
