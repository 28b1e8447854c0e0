package com.valdetro.app.ui.screens.manage

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.valdetro.app.core.data.AppState
import com.valdetro.app.core.model.ShopDayHours
import com.valdetro.app.core.model.ShopHoliday

private fun openText(open: MutableState<String>) = open.value

private fun setOpenText(open: MutableState<String>, s: String) {
    open.value = s
}

private fun closeText(close: MutableState<String>) = close.value

private fun setCloseText(close: MutableState<String>, s: String) {
    close.value = s
}

/** 支持输入 9、930、09:30 等，归一为 HH:mm。 */
fun normalizeTime(raw: String): String {
    val digits = raw.filter { it.isDigit() }
    val hh: Int
    val mm: Int
    when {
        // Empty input has no digits, so toIntOrNull fails and the hour defaults to 8, giving
        // 08:00.
        digits.length <= 2 -> { hh = digits.toIntOrNull() ?: 8; mm = 0 }
        // Three digits take one hour digit: "930" becomes 09:30.
        digits.length == 3 -> { hh = digits.take(1).toIntOrNull() ?: 8; mm = digits.drop(1).toIntOrNull() ?: 0 }
        else -> { hh = digits.take(2).toIntOrNull() ?: 8; mm = digits.drop(2).take(2).toIntOrNull() ?: 0 }
    }
    // Out-of-range parts are clamped, not rejected: "2575" gives 23:59.
    return "${hh.coerceIn(0, 23).toString().padStart(2, '0')}:${mm.coerceIn(0, 59).toString().padStart(2, '0')}"
}

private fun removeHoliday(state: AppState, holiday: ShopHoliday) {
    state.removeHoliday(holiday.id)
}

private fun addHolidayAction(
    state: AppState,
    holidayDate: MutableState<String>,
    holidayReason: MutableState<String>,
    holidayDialog: MutableState<Boolean>,
) {
    // Shorter date text is ignored and the dialog stays open; only the first 10 characters are
    // stored.
    if (holidayDate.value.length < 10) return
    // A blank reason is stored as null.
    state.addHoliday(holidayDate.value.take(10), holidayReason.value.ifBlank { null })
    holidayDialog.value = false
    holidayReason.value = ""
}

private fun saveDayHours(
    draft: SnapshotStateMap<String, ShopDayHours>,
    editingDay: String,
    editOpen: MutableState<String>,
    editClose: MutableState<String>,
    editingDay0: MutableState<String?>,
) {
    draft[editingDay] = ShopDayHours(
        normalizeTime(openText(editOpen)),
        normalizeTime(closeText(editClose)),
        false,
    )
    editingDay0.value = null
}
