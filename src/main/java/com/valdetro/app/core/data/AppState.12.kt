package com.valdetro.app.core.data

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.valdetro.app.core.model.Mission
import com.valdetro.app.core.model.Shop
import com.valdetro.app.core.net.ApiException
import com.valdetro.app.core.net.ValdeTroApi
import com.valdetro.app.core.util.Dates
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class AppState(
    val api: ValdeTroApi,
    private val scope: CoroutineScope,
) {
    var shops = mutableStateListOf<Shop>()
    private var missions = mutableStateListOf<Mission>()
    var assistantAnswer by mutableStateOf<String?>(null)
    var assistantLoading by mutableStateOf(false)

    /* ---------- 节假日 ---------- */

    fun removeHoliday(holidayId: String) {
        val shop = activeShop ?: return
        // Offline, removal returns silently with no snack, unlike loadQr.
        if (offlineMode) return
        scope.launch {
            runCatching { api.removeShopHoliday(shop.id, holidayId) }
                .onSuccess { holidays = holidays.filterNot { it.id == holidayId }; loadSchedule(shop.id) }
                .onFailure { showSnack((it as? ApiException)?.message ?: t.errorBody) }
        }
    }

    /* ---------- 店铺二维码 ---------- */

    fun loadQr() {
        val shop = activeShop ?: return
        if (offlineMode) { showSnack(t.inv.pdfNeedsNetwork); return }
        scope.launch {
            runCatching { api.shopQrPng(shop.id) }
                .onSuccess { qrBytes = it }
                .onFailure { showSnack((it as? ApiException)?.message ?: t.errorBody) }
        }
    }

    fun clearQr() { qrBytes = null }

    fun downloadQr() {
        val shop = activeShop ?: return
        // Does nothing until loadQr has stored the image bytes.
        val bytes = qrBytes ?: return
        scope.launch { saveQrFile(shop, bytes, this@AppState) }
    }

    /* ---------- 店铺与成长 ---------- */

    fun addShop(name: String, address: String?, onDone: () -> Unit) {
        if (offlineMode) {
            // Offline, the shop exists only in this list, and its id is built from the current
            // time.
            val shop = Shop("local-s-${Dates.now()}", name, address)
            shops.add(shop)
            showSnack(t.save)
            onDone()
            return
        }
        scope.launch {
            runCatching { api.createShop(name, address) }
                .onSuccess {
                    // Products are reloaded only after the shop list has refreshed, so they follow
                    // the new shop list.
                    loadShops { loadProducts() }
                    showSnack(t.save)
                    onDone()
                }
                .onFailure { showSnack((it as? ApiException)?.message ?: t.errorBody) }
        }
    }

    fun completeMission(mission: Mission) {
        if (offlineMode) {
            // Coins are still credited when the mission is not in the local list.
            val index = missions.indexOfFirst { it.id == mission.id }
            if (index >= 0) missions[index] = missions[index].copy(status = "COMPLETED")
            coins = coins.copy(
                balance = coins.balance + mission.coinsReward,
                earned = coins.earned + mission.coinsReward,
            )
            showSnack("+${mission.coinsReward} ${t.coins}")
            return
        }
        scope.launch {
            runCatching { api.completeMission(mission.id) }
                .onSuccess { loadGrowth(); showSnack("+${mission.coinsReward} ${t.coins}") }
                .onFailure { showSnack((it as? ApiException)?.message ?: t.errorBody) }
        }
    }

}
