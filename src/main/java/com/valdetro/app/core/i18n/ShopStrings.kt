package com.valdetro.app.core.i18n

/** Translated strings for shop hours, holidays and the QR code. */
data class ShopStrings(
    val schedule: String, val scheduleSub: String, val open: String, val close: String,
    val closed: String, val saveHours: String, val hoursSaved: String,
    val openNow: String, val closedNow: String,
    val holidays: String, val holidaysSub: String, val addHoliday: String,
    val holidayDate: String, val holidayReason: String, val holidaySaved: String, val noHolidays: String,
    val qrTitle: String, val qrSub: String, val downloadQr: String,
    val dayMon: String, val dayTue: String, val dayWed: String, val dayThu: String,
    val dayFri: String, val daySat: String, val daySun: String,
)
