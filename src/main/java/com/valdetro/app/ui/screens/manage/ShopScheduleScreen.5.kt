package com.valdetro.app.ui.screens.manage

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.valdetro.app.core.data.AppState
import com.valdetro.app.core.design.MbButton
import com.valdetro.app.core.design.MbButtonStyle
import com.valdetro.app.core.design.MbIcon
import com.valdetro.app.core.design.MbIconView
import com.valdetro.app.core.design.MbTheme
import com.valdetro.app.core.util.decodeImage

// QR code sheet: shows the shop's QR image with its title, loading
// state, optional active shop name and the download and close buttons.

@Composable
fun ShopQrSheet(
    state: AppState,
    onClose: () -> Unit,
) {
    val t = state.t
    val c = MbTheme.colors
    val s = t.shop
    // Keyed on Unit, so this loads once each time the sheet enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { state.loadQr() }
    // Decoding reruns only when qrBytes changes. Null bytes give a null bitmap, which shows the
    // placeholder and disables the download button.
    val bitmap = remember(state.qrBytes) {
        state.qrBytes?.let { decodeImage(it) }
    }

    // Tapping the dimmed backdrop closes the sheet.
    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.5f))
            .clickable(onClick = onClose),
        contentAlignment = Alignment.Center,
    ) {
        // The card is capped at 420dp wide so it doesn't stretch across large screens.
        Column(
            Modifier
                .padding(22.dp)
                .widthIn(max = 420.dp)
                .fillMaxWidth()
                .clip(RoundedCornerShape(22.dp))
                .background(c.surface)
                .clickable(enabled = false, onClick = {})
                .padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(s.qrTitle, color = c.textPrimary, style = MaterialTheme.typography.titleLarge)
            Spacer(Modifier.height(4.dp))
            Text(s.qrSub, color = c.textMuted, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodySmall)
            Spacer(Modifier.height(16.dp))
            Box(
                Modifier
                    .size(230.dp)
                    .clip(RoundedCornerShape(18.dp))
                    .background(Color.White)
                    .border(1.dp, c.border, RoundedCornerShape(18.dp))
                    .padding(12.dp),
                contentAlignment = Alignment.Center,
            ) {
                if (bitmap != null) {
                    Image(
                        bitmap = bitmap,
                        contentDescription = s.qrTitle,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Fit,
                        filterQuality = FilterQuality.None,
                    )
                } else {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        MbIconView(MbIcon.Qr, 42.dp, c.textMuted)
                        Spacer(Modifier.height(6.dp))
                        Text(t.loading, color = c.textMuted, style = MaterialTheme.typography.labelSmall)
                    }
                }
            }
            if (state.activeShop != null) {
                Spacer(Modifier.height(10.dp))
                // activeShop is read again here, and the earlier null check doesn't smart-cast a
                // property of another object, so an empty name is the fallback.
                Text(state.activeShop?.name ?: "", color = c.textPrimary, style = MaterialTheme.typography.titleSmall)
            }
            Spacer(Modifier.height(16.dp))
            MbButton(
                text = s.downloadQr,
                onClick = { state.downloadQr() },
                icon = MbIcon.Download,
                enabled = bitmap != null,
                fullWidth = true,
            )
            Spacer(Modifier.height(6.dp))
            MbButton(
                text = t.close,
                onClick = onClose,
                style = MbButtonStyle.Ghost,
                fullWidth = true,
                height = 42.dp,
            )
        }
    }
    // Clearing the bytes when the sheet leaves composition means the next opening shows the
    // loading placeholder until loadQr delivers, instead of an earlier image.
    DisposableEffect(Unit) { onDispose { state.qrBytes = null } }
}
