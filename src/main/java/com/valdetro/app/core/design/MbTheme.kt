/*
 * Reads the current palette from LocalMbPalette, so it works only inside composable code.
 */
package com.valdetro.app.core.design

import androidx.compose.runtime.Composable

object MbTheme {
    /** 当前调色板（来自 LocalMbPalette） */
    val colors: MbPalette
        @Composable get() = LocalMbPalette.current
}
