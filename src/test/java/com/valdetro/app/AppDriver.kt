package com.valdetro.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.valdetro.app.core.data.Page
import com.valdetro.app.core.data.Stage
import com.valdetro.app.core.data.activeState
import com.valdetro.stub.StubBackend
import org.jetbrains.compose.resources.AndroidContextProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * Drives MainActivity the way a person does: tap a text, type into the field with a label, wait,
 * go back; reads the texts on the screen. Used by the start command (LaunchTest) and the job tests.
 */
class AppDriver(val rule: AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>) {
    val state get() = activeState!!

    /** Lets [ms] of app time pass, in small real-time steps so HTTP answers can arrive. */
    fun waitMs(ms: Long) {
        var left = ms
        while (left > 0) {
            Thread.sleep(10)
            rule.mainClock.advanceTimeBy(minOf(left, 50))
            rule.waitForIdle()
            left -= 50
        }
    }

    /** Waits (up to [ms] of app time) until [ok] holds; tells whether it does. */
    fun until(ms: Long = 10_000, ok: () -> Boolean): Boolean {
        var left = ms
        while (left > 0 && !ok()) { waitMs(50); left -= 50 }
        return ok()
    }

    /** Waits (up to [ms] of app time) until [text] is on the screen. */
    fun waitFor(text: String, ms: Long = 10_000) = until(ms) { shows(text) }

    fun shows(text: String) =
        rule.onAllNodesWithText(text, substring = true, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    fun tap(text: String) {
        val node = rule.onAllNodesWithText(text).onFirst()
        runCatching { node.performScrollTo() }
        node.performClick()
        waitMs(300)
    }

    /** Taps the last [text] on the screen itself, not the control holding it: a dialog's title, say. */
    fun tapText(text: String) {
        rule.onAllNodesWithText(text, useUnmergedTree = true).onLast().performClick()
        waitMs(300)
    }

    /**
     * Types [value] into the text field whose label is [label], replacing what it held: the field
     * carrying the label, else the first field after the label's text.
     */
    fun type(label: String, value: String) {
        val own = rule.onAllNodes(hasSetTextAction() and hasText(label, substring = true))
        val field = if (own.fetchSemanticsNodes().isNotEmpty()) own.onFirst() else {
            val nodes = mutableListOf<SemanticsNode>()
            fun walk(n: SemanticsNode) { nodes += n; n.children.forEach(::walk) }
            walk(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode())
            val at = nodes.indexOfFirst { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { label in it.text } }
            val id = nodes.drop(at + 1).first { SemanticsActions.SetText in it.config }.id
            rule.onNode(SemanticsMatcher("id $id") { it.id == id }, useUnmergedTree = true)
        }
        runCatching { field.performScrollTo() }
        field.performTextReplacement(value)
        waitMs(100)
    }

    fun back() { rule.runOnIdle { state.back() }; waitMs(300) }

    /** Opens [page] straight away, as the menu leading to it would. */
    fun open(page: Page) { rule.runOnIdle { state.navigate(page) }; waitMs(500) }

    /** Past the splash, into the offline demo (sample data, no network). */
    fun openOfflineDemo() {
        waitMs(2000)
        rule.runOnIdle { state.enterOfflineDemo() }
        waitMs(500)
    }

    /** Past the splash, the app pointed at [stub], into the stub's demo business ("Try the demo"). */
    fun openStubDemo(stub: StubBackend) {
        waitMs(2000)
        rule.runOnIdle { state.setApiBase(stub.baseUrl); state.startDemo() }
        until { state.stage == Stage.Main && state.products.isNotEmpty() && state.dashboard != null }
    }

    /** The texts on the screen, top to bottom, one a line. */
    fun screen(): String {
        val out = StringBuilder()
        fun walk(n: SemanticsNode) {
            n.config.getOrNull(SemanticsProperties.Text)?.forEach { out.appendLine(it.text) }
            n.config.getOrNull(SemanticsProperties.EditableText)?.let { out.appendLine("[${it.text}]") }
            n.children.forEach(::walk)
        }
        walk(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        return out.toString()
    }

    /** Stands in for the device's Downloads collection: the [n]th file the app saves there lands in the stream returned. */
    fun captureDownload(n: Int = 1): ByteArrayOutputStream = ByteArrayOutputStream().also {
        shadowOf(RuntimeEnvironment.getApplication().contentResolver)
            .registerOutputStream(Uri.parse("${MediaStore.Downloads.EXTERNAL_CONTENT_URI}/$n"), it)
    }

    /** Draws the window to a PNG; false where the machine can't draw. */
    fun screenshot(file: File): Boolean = runCatching {
        rule.runOnIdle {
            val view = rule.activity.window.decorView
            val bmp = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bmp))
            file.parentFile?.mkdirs()
            file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }.isSuccess

    /** Runs steps like "tap:Sign in;type:Password=secret;wait:2000;back". */
    fun run(steps: String, after: (String) -> Unit) {
        steps.split(';').map(String::trim).filter(String::isNotEmpty).forEach { step ->
            val (verb, arg) = step.substringBefore(':') to step.substringAfter(':', "")
            when (verb) {
                "tap" -> tap(arg)
                "type" -> type(arg.substringBefore('='), arg.substringAfter('='))
                "wait" -> waitMs(arg.toLong())
                "back" -> back()
                else -> error("Unknown step: $step")
            }
            after(step)
        }
    }
}

/**
 * The compose rule that launches MainActivity. Robolectric doesn't create the manifest's content
 * providers by itself, so the resources library's context provider is set up first, as a device does.
 */
fun appRule(): AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity> {
    Robolectric.setupContentProvider(AndroidContextProvider::class.java, "com.valdetro.app.resources.AndroidContextProvider")
    return createAndroidComposeRule<MainActivity>()
}
