package com.valdetro.app.ui.screens.manage

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.valdetro.app.core.data.AppState
import com.valdetro.app.core.model.ShopDayHours

// State getters and setters for the editing, holiday dialog, holiday date and holiday reason values, plus the save and day-toggle actions that work on the hours draft.
private fun currentEditing(editing: MutableState<String?>): String? = editing.value
private fun setEditing(editing: MutableState<String?>, value: String?) { editing.value = value }
private fun isHolidayDialogShown(holidayDialog: MutableState<Boolean>): Boolean = holidayDialog.value
private fun setHolidayDialogShown(holidayDialog: MutableState<Boolean>, value: Boolean) { holidayDialog.value = value }
private fun setHolidayDate(holidayDate: MutableState<String>, value: String) { holidayDate.value = value }
private fun currentHolidayDate(holidayDate: MutableState<String>): String = holidayDate.value
private fun currentHolidayReason(holidayReason: MutableState<String>): String = holidayReason.value
private fun setHolidayReason(holidayReason: MutableState<String>, value: String) { holidayReason.value = value }

/**
 * toMap() hands over a separate read-only copy, so later edits to the draft do not change what was
 * saved.
 */
private fun saveDraft(state: AppState, draft: SnapshotStateMap<String, ShopDayHours>) { state.saveHours(draft.toMap()) }
private fun startEditing(name: String, editing: MutableState<String?>) { editing.value = name }
/**
 * A checked box means the day is open, so closed is its inverse. The entry is replaced with a copy
 * rather than changed in place, so the state map records the write and readers of the draft
 * update.
 */
private fun toggleDay(draft: SnapshotStateMap<String, ShopDayHours>, key: String, hours: ShopDayHours, checked: Boolean) { draft[key] = hours.copy(closed = !checked) }
private fun saveDraftAgain(state: AppState, draft: SnapshotStateMap<String, ShopDayHours>) { state.saveHours(draft.toMap()) }
