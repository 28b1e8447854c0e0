package com.valdetro.app.ui.screens.manage

import androidx.compose.runtime.DisposableEffectResult
import com.valdetro.app.core.data.AppState

/**
 * Clears the QR from app state whenever the owning effect is disposed.
 */
private class ShopQrDisposable(private val state: AppState) : DisposableEffectResult {
    override fun dispose() = state.clearQr()
}
