package com.valdetro.app

import com.valdetro.stub.StubBackend
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (see README): starts the stand-in backend where the app's default address
 * points, runs MainActivity, and prints the screen after the splash and after each step of
 * -Dsteps="tap:TEXT;type:LABEL=VALUE;wait:MS;back", saving target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class LaunchTest {
    private val stub = StubBackend().start()

    @get:Rule
    val rule = appRule()

    @After
    fun stop() = stub.stop()

    @Test
    fun launch() {
        val app = AppDriver(rule)
        app.waitMs(2000)
        fun show(title: String) {
            println("==== $title ====\n${app.screen()}")
            val png = File("target/screen.png")
            if (app.screenshot(png)) println("(screenshot: ${png.absolutePath})")
        }
        show("start")
        app.run(System.getProperty("steps").orEmpty()) { show(it) }
    }
}
