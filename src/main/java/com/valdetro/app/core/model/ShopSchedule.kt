package com.valdetro.app.core.model

import kotlinx.serialization.Serializable

/**
 * 店铺营业时间表
 */
@Serializable
data class ShopSchedule(
    val shopId: String,
    val day: String = "",
    val isOpen: Boolean = false,
    val reason: String? = null,
    val today: ShopDayHours? = null,
    val hours: Map<String, ShopDayHours> = emptyMap(),
    val upcomingHolidays: List<ShopHoliday> = emptyList(),
)
