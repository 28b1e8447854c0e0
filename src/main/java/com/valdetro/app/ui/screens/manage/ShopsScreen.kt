/*
 * Lists state.shops as cards and lets the user switch the active shop, or shows the add-shop form
 * when the page is Page.ShopForm. ShopsScreen checks the page first and returns ShopForm's content
 * in place of the list. The top-bar button navigates to that page, and the form returns with
 * state.back(). Only the active shop's card carries the schedule and QR buttons. The QR button
 * sets a local flag that draws ShopQrSheet over the screen until the sheet calls its dismiss
 * callback.
 */
package com.valdetro.app.ui.screens.manage

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.valdetro.app.core.data.AppState
import com.valdetro.app.core.data.Page
import com.valdetro.app.core.design.MbButton
import com.valdetro.app.core.design.MbButtonStyle
import com.valdetro.app.core.design.MbCard
import com.valdetro.app.core.design.MbIcon
import com.valdetro.app.core.design.MbIconView
import com.valdetro.app.core.design.MbTextField
import com.valdetro.app.core.design.MbTheme
import com.valdetro.app.core.design.MbTopBar

/** The shops with the active one marked; Page.ShopForm shows the add-shop form instead. */
@Composable
fun ShopsScreen(state: AppState) {
    // Returning here skips everything below, including the remember for qrOpen, so the form and
    // the list never show together.
    if (state.page == Page.ShopForm) return ShopForm(state)
    val t = state.t
    val c = MbTheme.colors
    // Kept in remember, so the screen starts with the sheet closed each time it enters
    // composition.
    var qrOpen by remember { mutableStateOf(false) }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      Column(Modifier.widthIn(max = 720.dp).fillMaxWidth()) {
        MbTopBar(t.moreShops, subtitle = t.switchShop, actions = {
            MbButton(t.add, { state.navigate(Page.ShopForm) }, icon = MbIcon.Plus, height = 38.dp)
        })
        // A shop is active when its id equals the active shop's id. With no active shop, the
        // comparison is against a null id.
        state.shops.forEach { shop ->
            val active = shop.id == state.activeShop?.id
            MbCard(Modifier.padding(horizontal = 16.dp, vertical = 4.dp), padding = 14.dp) {
                // The row is clickable only for inactive shops, so tapping the current shop never
                // calls selectShop for it.
                Row(
                    Modifier.fillMaxWidth().clickable(enabled = !active) { state.selectShop(shop) },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The tile switches to the primary fill with an onPrimary icon for the active
                    // shop, which marks it alongside the trailing check.
                    Box(
                        Modifier.size(40.dp).clip(RoundedCornerShape(11.dp))
                            .background(if (active) c.primary else c.surface2),
                        contentAlignment = Alignment.Center,
                    ) { MbIconView(MbIcon.Store, 18.dp, tint = if (active) c.onPrimary else c.textSecondary) }
                    Spacer(Modifier.width(12.dp))
                    Column(Modifier.weight(1f)) {
                        Text(shop.name, color = c.textPrimary, style = MaterialTheme.typography.titleSmall)
                        // The address line is left out when the shop has none.
                        shop.address?.let { Text(it, color = c.textMuted, style = MaterialTheme.typography.labelSmall) }
                    }
                    if (active) MbIconView(MbIcon.Check, 20.dp, tint = c.primary)
                }
                // Hours and the QR belong to the active shop, so only its card offers them.
                if (active) {
                    Spacer(Modifier.height(12.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // weight(1f) on both buttons splits the row evenly, with the 8dp gap
                        // between them.
                        MbButton(t.shop.schedule, { state.navigate(Page.ShopSchedule) }, Modifier.weight(1f),
                            style = MbButtonStyle.Secondary, icon = MbIcon.Clock, height = 40.dp)
                        MbButton(t.shop.qrTitle, { qrOpen = true }, Modifier.weight(1f),
                            style = MbButtonStyle.Secondary, icon = MbIcon.Qr, height = 40.dp)
                    }
                }
            }
        }
        Spacer(Modifier.height(30.dp))
      }
    }
    // Placed after the scrolling column so the sheet is drawn over it. Its callback clears the
    // flag.
    if (qrOpen) ShopQrSheet(state) { qrOpen = false }
}

// Add-shop form: a name and an optional address.
@Composable
private fun ShopForm(state: AppState) {
    val t = state.t
    // The fields live in remember, so they start empty each time the form is opened and are
    // dropped when it closes.
    var name by remember { mutableStateOf("") }
    var address by remember { mutableStateOf("") }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()), horizontalAlignment = Alignment.CenterHorizontally) {
        Column(Modifier.widthIn(max = 720.dp).fillMaxWidth()) {
            MbTopBar(t.moreShops, subtitle = t.add, onBack = { state.back() })
            Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                MbTextField(name, { name = it }, t.shopName, leadingIcon = MbIcon.Store)
                MbTextField(address, { address = it }, t.auth.onbShopPlaceField)
                // Save sends the trimmed name, plus null for a blank address; a non-blank address
                // is sent untrimmed. It also passes a callback that goes back to the list. The
                // button is disabled while the name is blank, so the trimmed name is never empty.
                MbButton(t.save, { state.addShop(name.trim(), address.ifBlank { null }) { state.back() } },
                    enabled = name.isNotBlank(), fullWidth = true)
            }
        }
    }
}
