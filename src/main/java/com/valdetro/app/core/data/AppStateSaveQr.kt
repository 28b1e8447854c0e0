package com.valdetro.app.core.data

import com.valdetro.app.core.model.Shop
import com.valdetro.app.core.util.FileSaver

/**
 * Save a shop’s QR PNG via the shared FileSaver and report where it went.
 */
internal suspend fun AppState.saveQr(shop: Shop, bytes: ByteArray) {
    // The shop name goes into the file name unchanged.
    val r = FileSaver.save("qr-${shop.name}.png", bytes, "image/png")
    showSnack(if (r.ok) "${t.inv.savedTo}: ${r.path}" else (r.message ?: t.errorBody))
}
