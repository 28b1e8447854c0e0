package com.valdetro.app.core.data

import com.valdetro.app.core.net.ApiException
import com.valdetro.app.core.net.ValdeTroApi
import com.valdetro.app.core.util.FileSaver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AppState(
    val api: ValdeTroApi,
    private val scope: CoroutineScope,
) {
    // ---------- Exports ----------
    fun exportData(type: String, format: String, from: String?, to: String?) {
        val busyKey = "$type-$format"
        // This check runs before the busy flag is set, so going offline never leaves a spinner
        // stuck.
        if (offlineMode) { showSnack(t.inv.exportNeedsNetwork); return }
        setExportBusy(busyKey)

        // Every failure path clears the busy key before showing an ApiException message, or the
        // generic error for any other exception.
        fun fail(e: Throwable?) {
            setExportBusy(null)
            showSnack((e as? ApiException)?.message ?: t.errorBody)
        }

        scope.launch {
            val job = runCatching {
                // Server pipeline: queue the export, poll until it finishes, then
                // pull down the generated file bytes.
                var j = api.createExport(type, format, from, to, activeShop?.id)
                var guard = 0
                // At most 25 status polls 600 ms apart, about 15 seconds. A job still running
                // after that leaves the loop and is reported as failed below.
                while (j.status != "DONE" && j.status != "FAILED" && guard++ < 25) {
                    delay(600); j = api.exportJob(j.id)
                }
                j
            }
            val finished = job.getOrNull()
            if (finished == null) { fail(job.exceptionOrNull()); return@launch }
            // This covers both FAILED jobs and jobs that timed out while polling, preferring the
            // server's error text.
            if (finished.status != "DONE") {
                setExportBusy(null)
                showSnack(finished.error ?: t.inv.exportFailed)
                return@launch
            }
            val download = runCatching { api.downloadExport(finished.id) }
            val bytes = download.getOrNull()
            if (bytes == null) { fail(download.exceptionOrNull()); return@launch }
            setExportBusy(null)
            val name = finished.fileName ?: "valdetro-$type.${if (format == "xlsx") "xlsx" else format}"
            val mime = when (format) {
                "csv" -> "text/csv"
                "json" -> "application/json"
                else -> "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
            }
            val r = FileSaver.save(name, bytes, mime)
            showSnack(if (r.ok) "${t.inv.savedTo}: ${r.path}" else (r.message ?: t.errorBody))
            // The job is added at the front, newest first, even when saving the file failed.
            exportJobs.add(0, finished)
        }
    }

    /** Download the full products catalogue (xlsx/csv) to a file. */
    fun downloadProductExport(format: String = "xlsx") {
        if (offlineMode) { showSnack(t.inv.exportNeedsNetwork); return }
        setExportBusy("products-$format")
        fun fail(e: Throwable?) {
            setExportBusy(null)
            showSnack((e as? ApiException)?.message ?: t.errorBody)
        }
        scope.launch {
            val download = runCatching { api.productExportFile(format) }
            val bytes = download.getOrNull()
            if (bytes == null) { fail(download.exceptionOrNull()); return@launch }
            setExportBusy(null)
            // Any format other than csv gets the xlsx name and MIME type.
            val name = "bidhaa." + if (format == "csv") "csv" else "xlsx"
            val mime = if (format == "csv") "text/csv"
                       else "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
            val r = FileSaver.save(name, bytes, mime)
            showSnack(if (r.ok) "${t.inv.savedTo}: ${r.path}" else (r.message ?: t.errorBody))
        }
    }
}
