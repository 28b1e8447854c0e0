/*
 * Builds the shop management screen for weekly opening hours and holidays, plus a sheet that shows
 * the shop's QR code. ShopScheduleScreen asks AppState to load the schedule whenever the active
 * shop's id changes. It copies the per-day hours into a local snapshot map keyed by the seven
 * DAY_KEYS, lets the user toggle days or edit times in an overlay, and then sends the whole map to
 * saveHours. Holidays are read from state.holidays, added through a modal and removed by id. The
 * private helpers perform the same MutableState and map updates as standalone functions, and
 * normalizeTime turns loose digit input into HH:mm. ShopQrSheet loads the QR bytes on entry,
 * decodes them for display and clears them through AppState when it leaves composition.
 */
package com.valdetro.app.ui.screens.manage

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.valdetro.app.core.data.AppState
import com.valdetro.app.core.design.BadgeTone
import com.valdetro.app.core.design.MbButton
import com.valdetro.app.core.design.MbButtonStyle
import com.valdetro.app.core.design.MbCard
import com.valdetro.app.core.design.MbIcon
import com.valdetro.app.core.design.MbIconButton
import com.valdetro.app.core.design.MbIconView
import com.valdetro.app.core.design.MbPalette
import com.valdetro.app.core.design.MbTextField
import com.valdetro.app.core.design.MbTheme
import com.valdetro.app.core.design.MbTopBar
import com.valdetro.app.core.design.SectionHeader
import com.valdetro.app.core.design.StatusPill
import com.valdetro.app.core.i18n.ShopStrings
import com.valdetro.app.core.model.ShopDayHours
import com.valdetro.app.core.model.ShopHoliday
import com.valdetro.app.core.util.Dates
import com.valdetro.app.core.util.decodeImage

/**
 * Monday-first day keys; their order must match dayLabels, because the hours list looks up each
 * label by the key's index.
 */
private val DAY_KEYS = listOf("mon", "tue", "wed", "thu", "fri", "sat", "sun")

@Composable
fun ShopScheduleScreen(state: AppState) {
    // t holds the translated strings, and s is its shop section, which supplies every label on
    // this screen.
    val t = state.t
    val c = MbTheme.colors
    val s = t.shop
    // Indexed in parallel with DAY_KEYS, so index 0 is Monday and index 6 is Sunday.
    val dayLabels = listOf(s.dayMon, s.dayTue, s.dayWed, s.dayThu, s.dayFri, s.daySat, s.daySun)

    val activeShop = state.activeShop
    // Keyed on the shop id, so the schedule reloads when the user switches shops but not on
    // ordinary recompositions.
    LaunchedEffect(activeShop?.id) { state.loadSchedule() }
    val schedule = state.schedule

    // Editable weekly hours, reseeded when the schedule or the active shop changes.
    val draft = remember(schedule, activeShop?.id) {
        // Every one of the seven keys is filled. A day missing from the loaded schedule, or a
        // schedule that has not loaded yet, gets 08:00–20:00.
        mutableStateMapOf<String, ShopDayHours>().apply {
            for (key in DAY_KEYS) this[key] = schedule?.hours?.get(key) ?: ShopDayHours("08:00", "20:00")
        }
    }
    // Holds the day key whose editor overlay is open, or null when no editor is shown.
    var editing by remember { mutableStateOf<String?>(null) }
    // Holiday add dialog.
    var holidayDialog by remember { mutableStateOf(false) }
    // Prefilled with the current date as formatted by Dates.isoDate. It is remembered at screen
    // level, so the value survives closing and reopening the modal.
    var holidayDate by remember { mutableStateOf(Dates.isoDate(Dates.now())) }
    var holidayReason by remember { mutableStateOf("") }
    val today = schedule?.today
    // A schedule that is still null, or an isOpen of null, counts as closed.
    val open = schedule?.isOpen == true

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Column(modifier = Modifier.widthIn(max = 720.dp).fillMaxWidth()) {
            // The check action and the full-width button further down do the same thing: each
            // sends toMap(), a plain copy of the draft, to saveHours.
            MbTopBar(title = s.schedule, onBack = { state.back() }, actions = {
                MbIconButton(MbIcon.Check, onClick = { state.saveHours(draft.toMap()) },
                    tint = c.onPrimary, container = c.primary)
            })

            // Current open/closed status.
            MbCard(Modifier.padding(horizontal = 16.dp)) {
            // Colours, icon, headline and pill all switch on the single open flag, so they always
            // agree.
            Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                Box(
                    Modifier.size(46.dp).clip(RoundedCornerShape(14.dp))
                        .background(if (open) c.successBg else c.dangerBg),
                    contentAlignment = Alignment.Center,
                ) {
                    MbIconView(if (open) MbIcon.Check else MbIcon.Clock, 21.dp,
                        tint = if (open) c.successText() else c.danger)
                }
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Text(if (open) s.openNow else s.closedNow, color = c.textPrimary,
                        style = MaterialTheme.typography.titleMedium)
                    // The subtitle falls back in order: the schedule's reason, then today's label,
                    // then the generic schedule subtitle.
                    Text(schedule?.reason ?: (today?.label ?: s.scheduleSub),
                        color = c.textMuted, style = MaterialTheme.typography.labelSmall)
                }
                StatusPill(if (open) s.openNow else s.closed,
                    if (open) BadgeTone.Success else BadgeTone.Danger)
            }
            }

            Spacer(Modifier.height(18.dp))
            SectionHeader(s.schedule, Modifier.padding(horizontal = 16.dp), subtitle = s.scheduleSub)
            MbCard(Modifier.padding(horizontal = 16.dp)) {
                Column(modifier = Modifier.padding(vertical = 4.dp)) {
                    for ((idx, key) in DAY_KEYS.withIndex()) {
                        // The fallback only applies if a key were missing; the draft is seeded
                        // with all seven keys.
                        val row = draft[key] ?: ShopDayHours()
                        // Only an explicit true means closed, so a null closed flag shows the day
                        // as open.
                        val closed = row.closed == true
                        // Null times are shown as the same 08:00 and 20:00 defaults used when
                        // seeding the draft.
                        val o = row.open ?: "08:00"
                        val cl = row.close ?: "20:00"
                        // Tapping anywhere on the row opens the editor overlay for this day.
                        Row(
                            modifier = Modifier.fillMaxWidth()
                                .clickable { editing = key }
                                .padding(horizontal = 14.dp, vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(dayLabels[idx], modifier = Modifier.weight(1f),
                                color = if (closed) c.textMuted else c.textPrimary,
                                style = MaterialTheme.typography.bodyMedium)
                            // A closed day shows only the closed label. Its stored times are kept,
                            // though, so switching the day back on shows them again.
                            Text(
                                if (closed) s.closed else "$o – $cl",
                                color = if (closed) c.textMuted else c.textSecondary,
                                style = MaterialTheme.typography.labelMedium)
                            Spacer(Modifier.width(10.dp))
                            Switch(
                                checked = !closed,
                                onCheckedChange = { on -> draft[key] = ShopDayHours(row.open, row.close, !on) },
                                modifier = Modifier.size(44.dp, 26.dp),
                                colors = SwitchDefaults.colors(checkedThumbColor = Color.White,
                                    checkedTrackColor = c.primary)
                            )
                        }
                    }
                }
            }
            Spacer(Modifier.height(12.dp))
            // Saves the draft as it stands; edits that were never saved here stay local to this
            // screen.
            MbButton(s.saveHours, onClick = { state.saveHours(draft.toMap()) },
                modifier = Modifier.padding(horizontal = 16.dp), fullWidth = true)

            Spacer(Modifier.height(22.dp))
            // The count in the title comes from state.holidays, so it updates as holidays are
            // added or removed. The trailing lambda is the header action that opens the add modal.
            SectionHeader(
                "${s.holidays} (${state.holidays.size})",
                Modifier.padding(horizontal = 16.dp), actionLabel = s.addHoliday,
                subtitle = s.holidaysSub
            ) { holidayDialog = true }
            // When there are no holidays, a single muted placeholder card is shown instead of an
            // empty list.
            if (state.holidays.isEmpty()) {
                MbCard(Modifier.padding(horizontal = 16.dp)) {
                    Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                        MbIconView(MbIcon.Calendar, 18.dp, tint = c.textMuted)
                        Spacer(Modifier.width(10.dp))
                        Text(s.noHolidays, color = c.textMuted, style = MaterialTheme.typography.bodyMedium)
                    }
                }
            } else {
                // Each holiday gets its own card, in the order state.holidays provides.
                state.holidays.forEach { h ->
                    MbCard(Modifier.padding(horizontal = 16.dp, vertical = 4.dp)) {
                        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                            Box(
                                Modifier.size(38.dp).clip(RoundedCornerShape(11.dp)).background(c.dangerBg),
                                contentAlignment = Alignment.Center
                            ) { MbIconView(MbIcon.Calendar, 17.dp, tint = c.danger) }
                            Spacer(Modifier.width(11.dp))
                            Column(Modifier.weight(1f)) {
                                Text(h.date, color = c.textPrimary,
                                    style = MaterialTheme.typography.bodyMedium)
                                // The reason line is only drawn when the holiday has one.
                                h.reason?.let {
                                    Text(it, color = c.textMuted, style = MaterialTheme.typography.labelSmall)
                                }
                            }
                            // Holidays are deleted by id.
                            MbIconButton(MbIcon.Trash, onClick = { state.removeHoliday(h.id) },
                                tint = c.danger, container = c.dangerBg)
                        }
                    }
                }
            }
            Spacer(Modifier.height(30.dp))
        }
    }

    // Day editor sheet.
    editing?.let { key ->
        val idx = DAY_KEYS.indexOf(key)
        // The entry is re-read on every composition of the overlay, but the text fields below only
        // take its values when they are first created.
        val row = draft[key] ?: ShopDayHours()
        // Keyed on the day, and discarded when editing becomes null, so each opening starts from
        // that day's current draft times.
        var o by remember(key) { mutableStateOf(row.open ?: "08:00") }
        var cl by remember(key) { mutableStateOf(row.close ?: "20:00") }
        // Tapping the dimmed backdrop closes the editor without writing anything, discarding the
        // typed times.
        Box(
            Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.45f))
                .clickable { editing = null },
            contentAlignment = Alignment.Center
        ) {
            Column(
                modifier = Modifier.padding(24.dp).clip(RoundedCornerShape(20.dp))
                    .background(c.surface).clickable(enabled = false) { }.padding(18.dp)
            ) {
                // An index of -1 would mean a key outside DAY_KEYS; the generic schedule title is
                // shown in that case instead of indexing out of range.
                Text(if (idx >= 0) dayLabels[idx] else s.schedule,
                    color = c.textPrimary, style = MaterialTheme.typography.headlineSmall)
                Spacer(Modifier.height(14.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top) {
                    // A numeric keyboard is requested, but normalizeTime strips non-digits on save
                    // anyway, so typed colons are harmless.
                    MbTextField(o, { o = it }, s.open, modifier = Modifier.weight(1f),
                        keyboardType = KeyboardType.Number)
                    MbTextField(cl, { cl = it }, s.close, modifier = Modifier.weight(1f),
                        keyboardType = KeyboardType.Number)
                }
                Spacer(Modifier.height(14.dp))
                // Saving here always marks the day as open, even if it was switched off. The times
                // are normalised to HH:mm, with no order check.
                MbButton(t.save, onClick = {
                    draft[key] = ShopDayHours(normalizeTime(o), normalizeTime(cl), false)
                    editing = null
                }, fullWidth = true)
                Spacer(Modifier.height(6.dp))
                MbButton(t.cancel, onClick = { editing = null }, style = MbButtonStyle.Ghost,
                    fullWidth = true, height = 42.dp)
            }
        }
    }

    // Add-holiday modal.
    if (holidayDialog) {
        // The backdrop tap only hides the modal; the typed date and reason stay in the
        // screen-level state.
        Box(
            Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.45f))
                .clickable { holidayDialog = false },
            contentAlignment = Alignment.Center
        ) {
            Column(
                modifier = Modifier.padding(24.dp).clip(RoundedCornerShape(20.dp))
                    .background(c.surface).clickable(enabled = false) { }.padding(18.dp)
            ) {
                Text(s.addHoliday, color = c.textPrimary, style = MaterialTheme.typography.headlineSmall)
                Spacer(Modifier.height(14.dp))
                MbTextField(holidayDate, { holidayDate = it }, s.holidayDate,
                    keyboardType = KeyboardType.Number)
                Spacer(Modifier.height(10.dp))
                MbTextField(holidayReason, { holidayReason = it }, s.holidayReason)
                Spacer(Modifier.height(14.dp))
                // Passes the raw date and reason straight to addHoliday, then closes the modal.
                // The fields are not cleared, so the next opening shows the last entries.
                MbButton(t.save, onClick = {
                    state.addHoliday(holidayDate, holidayReason)
                    holidayDialog = false
                }, fullWidth = true)
                Spacer(Modifier.height(6.dp))
                MbButton(t.cancel, onClick = { holidayDialog = false },
                    style = MbButtonStyle.Ghost, fullWidth = true, height = 42.dp)
            }
        }
    }
}

// State getters and setters for the editing, holiday dialog, holiday date and holiday reason values, plus the save and day-toggle actions that work on the hours draft.
private fun currentEditing(editing: MutableState<String?>): String? = editing.value
private fun setEditing(editing: MutableState<String?>, value: String?) { editing.value = value }
private fun isHolidayDialogShown(holidayDialog: MutableState<Boolean>): Boolean = holidayDialog.value
private fun setHolidayDialogShown(holidayDialog: MutableState<Boolean>, value: Boolean) { holidayDialog.value = value }
private fun setHolidayDate(holidayDate: MutableState<String>, value: String) { holidayDate.value = value }
private fun currentHolidayDate(holidayDate: MutableState<String>): String = holidayDate.value
private fun currentHolidayReason(holidayReason: MutableState<String>): String = holidayReason.value
private fun setHolidayReason(holidayReason: MutableState<String>, value: String) { holidayReason.value = value }

private fun saveDraft(state: AppState, draft: SnapshotStateMap<String, ShopDayHours>) { state.saveHours(draft.toMap()) }
private fun startEditing(name: String, editing: MutableState<String?>) { editing.value = name }
/**
 * copy() keeps every other field of the day, and closed becomes the inverse of the switch state.
 */
private fun toggleDay(draft: SnapshotStateMap<String, ShopDayHours>, key: String, hours: ShopDayHours, checked: Boolean) { draft[key] = hours.copy(closed = !checked) }
/**
 * Identical to saveDraft: it sends the same copied map to saveHours.
 */
private fun saveDraftAgain(state: AppState, draft: SnapshotStateMap<String, ShopDayHours>) { state.saveHours(draft.toMap()) }

// One holiday entry inside a card: the holiday's date and reason, plus a delete button.
@Composable
private fun HolidayRow(c: MbPalette, state: AppState, holiday: ShopHoliday, s: ShopStrings) {
    Row(
        Modifier.fillMaxWidth().padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The warning colour at 12% alpha tints the icon tile.
        Box(
            Modifier.size(38.dp).clip(RoundedCornerShape(11.dp)).background(c.warning.copy(alpha = 0.12f)),
            contentAlignment = Alignment.Center,
        ) { MbIconView(MbIcon.Calendar, 18.dp, c.warning) }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            // Only the first ten characters are shown, so a longer date string is cut to its
            // leading part.
            Text(holiday.date.take(10), color = c.textPrimary, style = MaterialTheme.typography.titleSmall)
            // Holidays without a reason show the section's holidays label; long reasons are cut to
            // one line with an ellipsis.
            Text(
                holiday.reason ?: s.holidays,
                color = c.textMuted,
                style = MaterialTheme.typography.labelSmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // Goes through removeHoliday, which deletes by the holiday's id.
        MbIconButton(MbIcon.Trash, { removeHoliday(state, holiday) }, tint = c.danger)
    }
}

/**
 * Getter and setter for the editor's opening-time text; saveDayHours reads it through openText.
 */
private fun openText(open: MutableState<String>) = open.value

private fun setOpenText(open: MutableState<String>, s: String) {
    open.value = s
}

/**
 * Getter and setter for the editor's closing-time text; saveDayHours reads it through closeText.
 */
private fun closeText(close: MutableState<String>) = close.value

private fun setCloseText(close: MutableState<String>, s: String) {
    close.value = s
}

/** 支持输入 9、930、09:30 等，归一为 HH:mm。 */
fun normalizeTime(raw: String): String {
    // Every non-digit is dropped first, so "09:30", "9.30" and "0930" all become "0930" and take
    // the same path.
    val digits = raw.filter { it.isDigit() }
    val hh: Int
    val mm: Int
    when {
        // Covers zero to two digits. "9" gives 09:00 and "14" gives 14:00; empty input makes
        // toIntOrNull fail, so the hour falls back to 8, giving 08:00.
        digits.length <= 2 -> { hh = digits.toIntOrNull() ?: 8; mm = 0 }
        // With three digits the first is the hour and the other two are minutes, so "930" becomes
        // 09:30.
        digits.length == 3 -> { hh = digits.take(1).toIntOrNull() ?: 8; mm = digits.drop(1).toIntOrNull() ?: 0 }
        else -> { hh = digits.take(2).toIntOrNull() ?: 8; mm = digits.drop(2).take(2).toIntOrNull() ?: 0 }
    }
    // Out-of-range values are clamped rather than rejected, so "2575" becomes 23:59. Digits after
    // the fourth are ignored, so "12345" gives 12:34.
    return "${hh.coerceIn(0, 23).toString().padStart(2, '0')}:${mm.coerceIn(0, 59).toString().padStart(2, '0')}"
}

/**
 * Deletion is by the holiday's id; the date and reason play no part.
 */
private fun removeHoliday(state: AppState, holiday: ShopHoliday) {
    state.removeHoliday(holiday.id)
}

private fun addHolidayAction(
    state: AppState,
    holidayDate: MutableState<String>,
    holidayReason: MutableState<String>,
    holidayDialog: MutableState<Boolean>,
) {
    // Dates shorter than ten characters are ignored without a message, and the dialog stays open.
    if (holidayDate.value.length < 10) return
    // Only the first ten characters of the date are sent, and a blank or whitespace-only reason is
    // sent as null.
    state.addHoliday(holidayDate.value.take(10), holidayReason.value.ifBlank { null })
    // Closes the dialog and clears the reason, but keeps the date for the next entry.
    holidayDialog.value = false
    holidayReason.value = ""
}

private fun saveDayHours(
    draft: SnapshotStateMap<String, ShopDayHours>,
    editingDay: String,
    editOpen: MutableState<String>,
    editClose: MutableState<String>,
    editing: MutableState<String?>,
) {
    // Both times are normalised to HH:mm, and the day is always marked open, matching the editor's
    // own save button.
    draft[editingDay] = ShopDayHours(
        normalizeTime(openText(editOpen)),
        normalizeTime(closeText(editClose)),
        false,
    )
    // Clearing editing closes the editor; the saved values now live only in the draft until
    // saveHours is called.
    editing.value = null
}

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
    // Keyed on Unit, so the QR is requested once each time the sheet enters composition.
    LaunchedEffect(Unit) { state.loadQr() }
    // Decoding reruns only when the bytes change; until they arrive, bitmap is null.
    val bitmap = remember(state.qrBytes) {
        state.qrBytes?.let { decodeImage(it) }
    }

    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.5f))
            .clickable(onClick = onClose),
        contentAlignment = Alignment.Center,
    ) {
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
                // A null bitmap shows the loading placeholder; the same condition also disables
                // the download button below.
                if (bitmap != null) {
                    // FilterQuality.None scales the image without smoothing, so the QR modules
                    // keep hard edges at 230 dp.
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
            // The shop name line, with its spacer, only appears when there is an active shop.
            if (state.activeShop != null) {
                Spacer(Modifier.height(10.dp))
                Text(state.activeShop?.name ?: "", color = c.textPrimary, style = MaterialTheme.typography.titleSmall)
            }
            Spacer(Modifier.height(16.dp))
            // Download is disabled until the QR image has decoded.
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
    // The effect returns ShopQrDisposable in place of an onDispose block. Its dispose runs when
    // the sheet leaves composition.
    DisposableEffect(Unit) { ShopQrDisposable(state) }
}

/**
 * A hand-written DisposableEffectResult whose only job is to call clearQr on disposal.
 */
private class ShopQrDisposable(private val state: AppState) : DisposableEffectResult {
    override fun dispose() = state.clearQr()
}
