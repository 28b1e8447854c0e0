/*
 * One composable serves two pages. Page.More shows a plan card and rows that navigate to other
 * pages. Page.Settings shows the language card, the dark mode and app lock switches, and a server
 * address field. The page decides which half is drawn, and the log-out button sits under both.
 * Three pieces of local state drive what this screen draws: picker opens LanguagePickerOverlay,
 * pinMode opens PinSheet in one of its modes, and server holds the address being edited. Settings,
 * PIN and server changes are all made through AppState methods.
 */
package com.valdetro.app.ui.screens.more

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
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
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.valdetro.app.core.data.AppState
import com.valdetro.app.core.data.Page
import com.valdetro.app.core.design.BadgeTone
import com.valdetro.app.core.design.LanguageCard
import com.valdetro.app.core.design.LanguagePickerOverlay
import com.valdetro.app.core.design.MbBadge
import com.valdetro.app.core.design.MbButton
import com.valdetro.app.core.design.MbButtonStyle
import com.valdetro.app.core.design.MbCard
import com.valdetro.app.core.design.MbIcon
import com.valdetro.app.core.design.MbIconView
import com.valdetro.app.core.design.MbTextField
import com.valdetro.app.core.design.MbTheme
import com.valdetro.app.core.design.MbTopBar
import com.valdetro.app.core.design.SectionHeader
import com.valdetro.app.core.design.StatusPill

/** The three PIN dialogs of the app lock card. */
private enum class PinMode { Set, Change, Remove }

/**
 * Page.More lists the entries to the other pages with the plan card; Page.Settings holds language,
 * dark mode, app lock and the server address. Both end with log out.
 */
@Composable
fun MoreScreen(state: AppState) {
    val t = state.t
    val c = MbTheme.colors
    // Derived from the page on each composition, so the same screen draws either the entries or
    // the settings.
    val settings = state.page == Page.Settings
    var picker by remember { mutableStateOf(false) }
    // null means no PIN sheet. Any mode value opens PinSheet in that mode.
    var pinMode by remember { mutableStateOf<PinMode?>(null) }
    // Seeded from state.apiBaseUrl when first remembered. Save and reset copy the stored value
    // back into it after each change.
    var server by remember { mutableStateOf(state.apiBaseUrl) }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      Column(Modifier.widthIn(max = 720.dp).fillMaxWidth()) {
        MbTopBar(if (settings) t.moreSettings else t.moreTitle)
        if (!settings) {
            // Plan card
            Column(
                Modifier.padding(horizontal = 16.dp).fillMaxWidth().clip(RoundedCornerShape(20.dp))
                    .background(Brush.linearGradient(c.successGradient)).padding(16.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    MbIconView(MbIcon.Gift, 22.dp, Color.White)
                    Spacer(Modifier.width(10.dp))
                    // weight(1f) gives the text column whatever width the icon, spacer and badge leave, which
                    // pushes the price badge to the row's end.
                    Column(modifier = Modifier.weight(1f)) {
                        Text("Panda Growth", color = Color.White, style = MaterialTheme.typography.titleLarge)
                        Text("Maduka 3 · Wauzaji 10 · Analytics", color = Color.White.copy(alpha = 0.85f), style = MaterialTheme.typography.labelSmall)
                    }
                    // Clipping before the white background rounds the fill. Padding after it keeps the padded
                    // area white around the text.
                    Box(Modifier.clip(RoundedCornerShape(10.dp)).background(Color.White).padding(horizontal = 12.dp, vertical = 7.dp), contentAlignment = Alignment.TopStart) {
                        Text("25,000/mwezi", color = Color(0xFF0E8A50), style = MaterialTheme.typography.labelMedium)
                    }
                }
            }
            Spacer(Modifier.height(16.dp))
            // The card's padding is only 4dp, since each row already pads itself by 12dp across.
            MbCard(Modifier.padding(horizontal = 16.dp), padding = 4.dp) {
                EntryRow(MbIcon.Box, t.products) { state.navigate(Page.Products) }
                EntryRow(MbIcon.Store, t.moreShops) { state.navigate(Page.Shops) }
                EntryRow(MbIcon.Wallet, t.moreExpenses) { state.navigate(Page.Expenses) }
                EntryRow(MbIcon.Receipt, t.inv.title) { state.navigate(Page.Invoices) }
                EntryRow(MbIcon.Download, t.inv.exportData) { state.navigate(Page.Exports) }
                EntryRow(MbIcon.Shield, t.moreBackup) { state.navigate(Page.Backup) }
            }
            Spacer(Modifier.height(12.dp))
            MbCard(Modifier.padding(horizontal = 16.dp), padding = 4.dp) {
                // The coin balance badge shows even at zero. The notification badge is dropped at
                // zero because takeIf turns 0 into null.
                EntryRow(MbIcon.Coins, t.moreCoins, "${state.coins.balance}") { state.navigate(Page.Growth) }
                EntryRow(MbIcon.Sparkles, t.moreAssistant) { state.navigate(Page.Assistant) }
                EntryRow(MbIcon.Bell, t.moreNotifications, state.unreadCount.takeIf { it > 0 }?.toString()) {
                    state.navigate(Page.Notifications)
                }
                EntryRow(MbIcon.User, t.moreProfile) { state.navigate(Page.Profile) }
                EntryRow(MbIcon.Settings, t.moreSettings) { state.navigate(Page.Settings) }
            }
        } else {
            Box(Modifier.padding(horizontal = 16.dp)) {
                LanguageCard(state.lang, t.moreLanguage, onClick = { picker = true })
            }
            Spacer(Modifier.height(12.dp))
            MbCard(Modifier.padding(horizontal = 16.dp), padding = 4.dp) {
                // Dark mode flips directly on tap, and the switch shows state.dark.
                SwitchRow(MbIcon.Moon, t.moreDarkMode, null, state.dark) { state.toggleDark() }
                // The switch sets a PIN when none is set and removes it otherwise.
                SwitchRow(MbIcon.Lock, t.auth.appLock, t.auth.appLockSub, state.pinSet) {
                    // The switch keeps showing state.pinSet, so it changes only once the sheet has
                    // set or removed the PIN. Cancelling leaves it as it was.
                    pinMode = if (state.pinSet) PinMode.Remove else PinMode.Set
                }
                Row(
                    Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    StatusPill(
                        if (state.pinSet) t.auth.appLockOn else t.auth.appLockOff,
                        if (state.pinSet) BadgeTone.Success else BadgeTone.Neutral,
                    )
                    // The weight spacer pushes the change and lock buttons to the row's end. With
                    // no PIN set, only the off pill shows.
                    Spacer(Modifier.weight(1f))
                    if (state.pinSet) {
                        MbButton(t.auth.changePin, { pinMode = PinMode.Change }, style = MbButtonStyle.Secondary, height = 38.dp)
                        MbButton(t.auth.lockNow, { state.lockNow() }, style = MbButtonStyle.Dark, icon = MbIcon.Lock, height = 38.dp)
                    }
                }
            }
            Spacer(Modifier.height(18.dp))
            SectionHeader(t.serverTitle, Modifier.padding(horizontal = 16.dp))
            Spacer(Modifier.height(8.dp))
            MbCard(Modifier.padding(horizontal = 16.dp)) {
                MbTextField(server, { server = it }, t.serverLabel, keyboardType = KeyboardType.Uri)
                Spacer(Modifier.height(10.dp))
                MbButton(t.save, {
                    // After saving, the field is reloaded from state.apiBaseUrl so it shows the
                    // address as setApiBase stored it, not as typed.
                    state.setApiBase(server)
                    server = state.apiBaseUrl
                    state.showSnack(t.serverSaved)
                }, fullWidth = true)
                Spacer(Modifier.height(6.dp))
                // A blank address makes setApiBase fall back to the default server.
                MbButton(t.serverReset, {
                    // As with save, the field then takes whatever address AppState now holds.
                    state.setApiBase("")
                    server = state.apiBaseUrl
                    state.showSnack(t.serverResetDone)
                }, style = MbButtonStyle.Ghost, fullWidth = true, height = 42.dp)
            }
        }
        Spacer(Modifier.height(18.dp))
        // Log out sits below the content of both pages.
        MbButton(
            t.logout, { state.logout() }, Modifier.padding(horizontal = 16.dp),
            style = MbButtonStyle.Danger, icon = MbIcon.Logout, fullWidth = true,
        )
        Spacer(Modifier.height(30.dp))
      }
    }

    // The overlays come after the column so they are drawn over it. Picking a language switches it
    // and closes the picker; dismissing only closes it.
    if (picker) {
        LanguagePickerOverlay(
            current = state.lang,
            title = t.auth.languageTitle,
            subtitle = t.auth.languageSub,
            cancelLabel = t.cancel,
            onPick = { state.switchLang(it); picker = false },
            onDismiss = { picker = false },
        )
    }
    // PinSheet's close callback clears pinMode, which removes the sheet along with its typed
    // digits, so the next opening starts empty.
    pinMode?.let { mode -> PinSheet(state, mode) { pinMode = null } }
}

/** A tappable row: icon tile, label, an optional badge and a chevron. */
@Composable
private fun EntryRow(icon: MbIcon, label: String, badge: String? = null, onClick: () -> Unit) {
    val c = MbTheme.colors
    IconRow(icon, onClick) {
        // The label's weight pushes the badge and chevron to the row's end.
        Text(label, Modifier.weight(1f), color = c.textPrimary, style = MaterialTheme.typography.bodyLarge)
        if (badge != null) {
            MbBadge(badge, BadgeTone.Info)
            Spacer(Modifier.width(8.dp))
        }
        MbIconView(MbIcon.ChevronRight, 16.dp, tint = c.textMuted)
    }
}

/** A row with a switch; tapping anywhere on the row calls [onToggle]. */
@Composable
private fun SwitchRow(icon: MbIcon, label: String, sub: String?, checked: Boolean, onToggle: () -> Unit) {
    val c = MbTheme.colors
    IconRow(icon, onToggle) {
        Column(Modifier.weight(1f)) {
            Text(label, color = c.textPrimary, style = MaterialTheme.typography.bodyLarge)
            if (sub != null) Text(sub, color = c.textMuted, style = MaterialTheme.typography.labelSmall)
        }
        // onCheckedChange is null, so the switch takes no input of its own and only mirrors
        // checked. The row's click from IconRow does the toggling.
        Switch(
            checked = checked,
            onCheckedChange = null,
            colors = SwitchDefaults.colors(checkedThumbColor = Color.White, checkedTrackColor = c.primary),
        )
    }
}

/** The rows' shell: the whole row is tappable and starts with the icon tile. */
@Composable
private fun IconRow(icon: MbIcon, onClick: () -> Unit, content: @Composable RowScope.() -> Unit) {
    val c = MbTheme.colors
    // Clip comes before clickable so the press ripple gets the 14dp rounded corners. Padding comes
    // after it so the padded edge is part of the tap area.
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A 36dp tile filled with the primary colour at 10% alpha, behind an 18dp primary icon.
        Box(
            Modifier.size(36.dp).clip(RoundedCornerShape(11.dp)).background(c.primary.copy(alpha = 0.10f)),
            contentAlignment = Alignment.Center,
        ) { MbIconView(icon, 18.dp, tint = c.primary) }
        Spacer(Modifier.width(12.dp))
        content()
    }
}

/**
 * Set: the new PIN twice. Change: the current PIN, then the new one twice. Remove: the current PIN.
 * A wrong current PIN shows pinWrong, two different new PINs show pinMismatch.
 */
@Composable
private fun PinSheet(state: AppState, mode: PinMode, onClose: () -> Unit) {
    val t = state.t
    val a = t.auth
    val c = MbTheme.colors
    var current by remember { mutableStateOf("") }
    var pin by remember { mutableStateOf("") }
    var again by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    // PINs are 4 digits, as the lock screen takes them.
    val digits: (String) -> String = { it.filter(Char::isDigit).take(4) }
    // ready matches the fields each mode shows: Set needs the new PIN twice, Remove needs only the
    // current PIN, and Change needs all three. Each must be exactly 4 digits. For example, Change
    // with current 1234, new 5678 and confirmation 567 stays disabled.
    val ready = (mode == PinMode.Set || current.length == 4) && (mode == PinMode.Remove || (pin.length == 4 && again.length == 4))

    // A 45% black scrim fills the screen, and tapping it closes the sheet without saving.
    Box(
        Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.45f)).clickable { onClose() },
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier.padding(24.dp).clip(RoundedCornerShape(20.dp))
                .background(c.surface).clickable(enabled = false) { }.padding(18.dp),
        ) {
            Text(
                when (mode) {
                    PinMode.Set -> a.setPinTitle
                    PinMode.Change -> a.changePin
                    PinMode.Remove -> a.appLock
                },
                color = c.textPrimary, style = MaterialTheme.typography.headlineSmall,
            )
            Text(if (mode == PinMode.Remove) a.appLockSub else a.setPinSub, color = c.textMuted, style = MaterialTheme.typography.labelSmall)
            Spacer(Modifier.height(14.dp))
            if (mode != PinMode.Set) {
                // Every field filters its input through digits and clears the error, so the
                // message goes away on the next edit.
                MbTextField(current, { current = digits(it); error = null }, a.currentPin, keyboardType = KeyboardType.NumberPassword, password = true)
                Spacer(Modifier.height(10.dp))
            }
            if (mode != PinMode.Remove) {
                MbTextField(pin, { pin = digits(it); error = null }, a.enterPin, keyboardType = KeyboardType.NumberPassword, password = true)
                Spacer(Modifier.height(10.dp))
                MbTextField(again, { again = digits(it); error = null }, a.confirmPin, keyboardType = KeyboardType.NumberPassword, password = true)
                Spacer(Modifier.height(10.dp))
            }
            error?.let {
                Text(it, color = c.danger, style = MaterialTheme.typography.labelMedium)
                Spacer(Modifier.height(10.dp))
            }
            // The checks run in order. Remove tries removePin and stays open on failure. Change
            // verifies the current PIN before comparing the new ones, so a wrong current PIN is
            // reported first. For example, Change with a correct current PIN, new 5678 and
            // confirmation 5679 shows pinMismatch and empties only the confirmation. Set skips the
            // current-PIN check.
            MbButton(t.confirm, onClick = {
                when {
                    mode == PinMode.Remove -> if (state.removePin(current)) onClose() else error = a.pinWrong
                    mode == PinMode.Change && !state.checkPin(current) -> error = a.pinWrong
                    pin != again -> { error = a.pinMismatch; again = "" }
                    else -> { state.setPin(pin); onClose() }
                }
            }, enabled = ready, fullWidth = true)
            Spacer(Modifier.height(6.dp))
            // Cancel, like the scrim, calls onClose with nothing saved.
            MbButton(t.cancel, onClick = onClose, style = MbButtonStyle.Ghost, fullWidth = true, height = 42.dp)
        }
    }
}
