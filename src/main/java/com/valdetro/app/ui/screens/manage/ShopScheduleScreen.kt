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
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.valdetro.app.core.data.AppState
import com.valdetro.app.core.design.BadgeTone
import com.valdetro.app.core.design.MbButton
import com.valdetro.app.core.design.MbButtonStyle
import com.valdetro.app.core.design.MbCard
import com.valdetro.app.core.design.MbIcon
import com.valdetro.app.core.design.MbIconButton
import com.valdetro.app.core.design.MbIconView
import com.valdetro.app.core.design.MbTextField
import com.valdetro.app.core.design.MbTheme
import com.valdetro.app.core.design.MbTopBar
import com.valdetro.app.core.design.SectionHeader
import com.valdetro.app.core.design.StatusPill
import com.valdetro.app.core.model.ShopDayHours
import com.valdetro.app.core.util.Dates

/**
 * Order must match dayLabels (Monday first), because rows pair each key with the label at the same
 * index; the keys also look up entries in schedule.hours.
 */
private val DAY_KEYS = listOf("mon", "tue", "wed", "thu", "fri", "sat", "sun")

@Composable
fun ShopScheduleScreen(state: AppState) {
    val t = state.t
    val c = MbTheme.colors
    val s = t.shop
    val dayLabels = listOf(s.dayMon, s.dayTue, s.dayWed, s.dayThu, s.dayFri, s.daySat, s.daySun)

    val activeShop = state.activeShop
    // Keyed on the shop id, so the schedule reloads on every shop switch but not on recomposition.
    LaunchedEffect(activeShop?.id) { state.loadSchedule() }
    val schedule = state.schedule

    // Editable weekly hours, reseeded when the schedule or the active shop changes.
    val draft = remember(schedule, activeShop?.id) {
        mutableStateMapOf<String, ShopDayHours>().apply {
            // A day missing from the loaded schedule starts as 08:00–20:00 with closed left unset,
            // which the list treats as open. Any unsaved edits are dropped whenever schedule or
            // the shop id changes.
            for (key in DAY_KEYS) this[key] = schedule?.hours?.get(key) ?: ShopDayHours("08:00", "20:00")
        }
    }
    var editing by remember { mutableStateOf<String?>(null) }
    // Holiday add dialog.
    var holidayDialog by remember { mutableStateOf(false) }
    // Defaults to today's ISO date, taken once when the state is first remembered.
    var holidayDate by remember { mutableStateOf(Dates.isoDate(Dates.now())) }
    var holidayReason by remember { mutableStateOf("") }
    val today = schedule?.today
    // With no schedule loaded yet, this reads as closed.
    val open = schedule?.isOpen() == true

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Content width is capped at 720dp and centred by the outer column on wide screens.
        Column(modifier = Modifier.widthIn(max = 720.dp).fillMaxWidth()) {
            MbTopBar(title = s.schedule, onBack = { state.back() }, actions = {
                MbIconButton(MbIcon.Check, onClick = { state.saveHours(draft.toMap()) },
                    tint = c.onPrimary, container = c.primary)
            })

            // Current open/closed status.
            MbCard(Modifier.padding(horizontal = 16.dp)) {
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
                    // Subtitle priority: the schedule's reason, then today's label, then the
                    // generic hint.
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
                        val row = draft[key] ?: ShopDayHours()
                        // A null closed flag counts as open.
                        val closed = row.closed == true
                        // Same 08:00–20:00 fallback as the draft seed, so a row shows the same
                        // defaults as the editor.
                        val o = row.open ?: "08:00"
                        val cl = row.close ?: "20:00"
                        Row(
                            modifier = Modifier.fillMaxWidth()
                                .clickable { editing = key }
                                .padding(horizontal = 14.dp, vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(dayLabels[idx], modifier = Modifier.weight(1f),
                                color = if (closed) c.textMuted else c.textPrimary,
                                style = MaterialTheme.typography.bodyMedium)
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
            MbButton(s.saveHours, onClick = { state.saveHours(draft.toMap()) },
                modifier = Modifier.padding(horizontal = 16.dp), fullWidth = true)

            Spacer(Modifier.height(22.dp))
            SectionHeader(
                "${s.holidays} (${state.holidays.size})",
                Modifier.padding(horizontal = 16.dp), actionLabel = s.addHoliday,
                subtitle = s.holidaysSub
            ) { holidayDialog = true }
            if (state.holidays.isEmpty()) {
                MbCard(Modifier.padding(horizontal = 16.dp)) {
                    Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                        MbIconView(MbIcon.Calendar, 18.dp, tint = c.textMuted)
                        Spacer(Modifier.width(10.dp))
                        Text(s.noHolidays, color = c.textMuted, style = MaterialTheme.typography.bodyMedium)
                    }
                }
            } else {
                state.holidays.forEach { h ->
                    MbCard(Modifier.padding(horizontal = 16.dp, vertical = 4.dp)) {
                        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                            Box(
                                Modifier.size(38.dp).clip(RoundedCornerShape(11.dp)).background(c.dangerBg),
                                contentAlignment = Alignment.Center
                            ) { MbIconView(MbIcon.Calendar, 17.dp, tint = c.danger) }
                            Spacer(Modifier.width(11.dp))
                            Column(Modifier.weight(1f)) {
                                Text(h.holidayDate, color = c.textPrimary,
                                    style = MaterialTheme.typography.bodyMedium)
                                h.reason?.let {
                                    Text(it, color = c.textMuted, style = MaterialTheme.typography.labelSmall)
                                }
                            }
                            // Holidays are deleted by date, so the date is what identifies one.
                            MbIconButton(MbIcon.Trash, onClick = { state.deleteHoliday(h.holidayDate) },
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
        val row = draft[key] ?: ShopDayHours()
        // Keyed on the day, so opening another day starts from that day's values rather than the
        // previous field text.
        var o by remember(key) { mutableStateOf(row.open ?: "08:00") }
        var cl by remember(key) { mutableStateOf(row.close ?: "20:00") }
        Box(
            Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.45f))
                .clickable { editing = null },
            contentAlignment = Alignment.Center
        ) {
            Column(
                modifier = Modifier.padding(24.dp).clip(RoundedCornerShape(20.dp))
                    .background(c.surface).clickable(enabled = false) { }.padding(18.dp)
            ) {
                // An unknown key (index -1) falls back to the generic schedule title instead of
                // indexing out of range.
                Text(if (idx >= 0) dayLabels[idx] else s.schedule,
                    color = c.textPrimary, style = MaterialTheme.typography.headlineSmall)
                Spacer(Modifier.height(14.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top) {
                    MbTextField(o, { o = it }, s.open, modifier = Modifier.weight(1f),
                        keyboardType = KeyboardType.Number)
                    MbTextField(cl, { cl = it }, s.close, modifier = Modifier.weight(1f),
                        keyboardType = KeyboardType.Number)
                }
                Spacer(Modifier.height(14.dp))
                // Saving here always marks the day as open, even if it was switched off. The times
                // are stored exactly as typed, with no format or order check.
                MbButton(t.save, onClick = {
                    draft[key] = ShopDayHours(o, cl, false)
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
                // The dialog closes right after the call, without waiting for a result. An empty
                // reason is passed as "", and both fields keep their values for the next time the
                // dialog opens.
                MbButton(t.save, onClick = {
                    state.saveHoliday(holidayDate, holidayReason)
                    holidayDialog = false
                }, fullWidth = true)
                Spacer(Modifier.height(6.dp))
                MbButton(t.cancel, onClick = { holidayDialog = false },
                    style = MbButtonStyle.Ghost, fullWidth = true, height = 42.dp)
            }
        }
    }
}
