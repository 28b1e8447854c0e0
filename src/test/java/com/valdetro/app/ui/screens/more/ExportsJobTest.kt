/*
 * Checks file exports: a sales CSV and a full JSON backup from the StubBackend demo, and the
 * offline demo's refusal to export. downloads is set up when the test instance is built, so it
 * captures the first file saved in each test. saved waits for the snackbar that names the file
 * before reading it.
 */
package com.valdetro.app.ui.screens.more

import com.valdetro.app.AppDriver
import com.valdetro.app.appRule
import com.valdetro.app.core.data.Page
import com.valdetro.stub.StubBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class ExportsJobTest {
    private val stub = StubBackend().start(0)

    @get:Rule
    val rule = appRule()
    private val app = AppDriver(rule)

    @After
    fun stop() = stub.stop()

    /** The first file the app saves. */
    private val downloads = app.captureDownload()

    /** What was saved, once the snackbar says where [name] went. */
    private fun saved(name: String): String {
        // Only the start of the file name is given, and the snackbar must contain it. On timeout,
        // the screen text becomes the failure message.
        assertTrue(app.screen(), app.waitFor("Imehifadhiwa: Downloads/$name"))
        return downloads.toString()
    }

    @Test
    fun salesCsvExportIsSavedAndListed() {
        app.openStubDemo(stub)
        app.open(Page.Exports)
        app.tap("CSV")
        app.tap("Hamisha")
        // trim drops the trailing newline, so lines() yields no empty last entry.
        val csv = saved("valdetro-sales-").trim().lines()
        // A header and the demo's 9 sales.
        assertTrue(csv.first().startsWith("receiptNo,"))
        assertEquals(10, csv.size)
        assertTrue(app.shows("CSV · "))
        // The first export job listed has the status DONE.
        assertEquals("DONE", app.state.exportJobs.first().status)
        println(app.screen())
    }

    @Test
    fun backupDownloadsAllDataAsJson() {
        app.openStubDemo(stub)
        app.open(Page.Backup)
        assertTrue(app.shows("Data yako iko salama"))
        app.tap("${app.state.t.moreBackup} · JSON")
        assertTrue(saved("valdetro-all-").startsWith("{\"sales\":["))
        println(app.screen())
    }

    @Test
    fun offlineDemoShowsSamplesAndRefusesExports() {
        app.openOfflineDemo()
        app.tap("Ripoti")
        assertTrue(app.waitFor("Unga wa Sembe 1kg"))
        app.open(Page.Exports)
        app.tap("Hamisha")
        // Offline, the export is refused through the snackbar, and no export is left marked busy.
        assertEquals(app.state.t.inv.exportNeedsNetwork, app.state.snackbar)
        assertNull(app.state.exportBusy)
        println(app.screen())
    }
}
