package com.valdetro.app.core.design

import android.app.Application
import android.graphics.BitmapFactory
import kotlinx.coroutines.runBlocking
import org.jetbrains.compose.resources.AndroidContextProvider
import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.getDrawableResourceBytes
import org.jetbrains.compose.resources.getSystemResourceEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import valdetro.composeapp.generated.resources.Res
import valdetro.composeapp.generated.resources.valdetro_logo
import valdetro.composeapp.generated.resources.valdetro_mark

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LogoResourcesTest {
    @OptIn(ExperimentalResourceApi::class)
    @Test
    fun logoAndMarkLoadThroughTheResourceReader() = runBlocking {
        // Robolectric creates manifest providers lazily, so the one that hands the reader its context is set up here.
        Robolectric.setupContentProvider(AndroidContextProvider::class.java, "com.valdetro.app.resources.AndroidContextProvider")
        for (res in listOf(Res.drawable.valdetro_logo, Res.drawable.valdetro_mark)) {
            val bytes = getDrawableResourceBytes(getSystemResourceEnvironment(), res)
            assertEquals(96, BitmapFactory.decodeByteArray(bytes, 0, bytes.size).width)
        }
    }
}
