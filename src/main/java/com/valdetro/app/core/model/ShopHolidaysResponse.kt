/*
 * Serializable model of a shop's holidays; missing fields decode as null shop id and empty list.
 */
package com.valdetro.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ShopHolidaysResponse(
    val shopId: String? = null,
    val data: List<ShopHoliday> = emptyList()
)
