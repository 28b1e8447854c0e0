package com.valdetro.app.core.data

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.valdetro.app.core.i18n.Lang
import com.valdetro.app.core.model.Shop
import com.valdetro.app.core.net.ApiException
import com.valdetro.app.core.net.ValdeTroApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AppState {
  private val prefsReady = Prefs.init(
    context = if (isAndroid) AndroidPlatform.applicationContext else null,
    platformName = platformName,
    webOrigin = if (isJs) jsWebOrigin() else null,
  )
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
  val api = ValdeTroApi()

  var pinSet by mutableStateOf(if (prefsReady) !Prefs.getString("pinHash").isNullOrBlank() else false)
    private set
  var locked by mutableStateOf(false)
    private set
  var pinError by mutableStateOf(false)
    private set

  private suspend fun boot() {
    val token = Prefs.getString("token")
    val onboardingDone = Prefs.getString("onboardingDone") == "1"
    if (token.isNullOrBlank()) {
      holdSplash()
      stage = if (onboardingDone) Stage.Auth else Stage.Onboarding
      return
    }
    api.setToken(token)
    val refresh = Prefs.getString("refreshToken")
    if (!refresh.isNullOrBlank()) api.setRefreshToken(refresh)
    wireTokenRefresh()
    offlineMode = Prefs.getString("offline") == "1"
    userName = Prefs.getString("userName") ?: ""
    businessName = Prefs.getString("businessName") ?: ""
    role = Prefs.getString("role") ?: "OWNER"
    if (offlineMode) {
      loadOfflineSample()
      holdSplash()
      locked = pinSet
      stage = Stage.Main
      return
    }
    val me = runCatching { api.me() }.getOrElse { error ->
      if ((error as? ApiException)?.isAuth() == true) clearSession()
      holdSplash()
      stage = Stage.Auth
      return
    }
    applyIdentity(me)
    holdSplash()
    locked = pinSet
    stage = Stage.Main
    refreshAll()
  }

  fun completeOnboarding() {
    Prefs.putString("onboardingDone", "1")
    stage = Stage.Auth
  }

  fun goToAuth() { stage = Stage.Auth }
  fun switchLang(next: Lang) {
    lang = next
    Prefs.putString("lang", next.code)
    if (!offlineMode) scope.launch { runCatching { api.updateLocale(next.code) } }
  }
  fun toggleDark() {
    dark = !dark
    Prefs.putString("dark", if (dark) "1" else "0")
  }

  fun navigate(target: Page) {
    page = target
  }

  fun back() {
    page = page.parent ?: Page.Home
  }

  fun selectTab(tab: Tab) {
    page = when (tab) {
      Tab.Home -> Page.Home
      Tab.Sell -> Page.Sell
      Tab.Reports -> Page.Reports
      Tab.People -> Page.People
      Tab.More -> Page.More
    }
  }

  fun showSnack(message: String) {
    snackbar = message
    scope.launch {
      delay(3200)
      if (snackbar == message) snackbar = null
    }
  }

  fun selectShop(shop: Shop) {
    activeShop = shop
    refreshAll()
  }

  // 32-bit FNV-1a hash of the prefixed, trimmed PIN, as hex.
  private fun hashPin(code: String): String =
    "valdetro:${code.trim()}".encodeToByteArray()
      .fold(0x811C9DC5u) { hash, byte -> (hash xor byte.toInt().and(0xFF).toUInt()) * 0x01000193u }
      .toString(16)

  fun unlock(code: String): Boolean {
    val stored = Prefs.getString("pinHash")
    val ok = !stored.isNullOrBlank() && stored == hashPin(code)
    if (ok) { locked = false; pinError = false }
    else {
      pinError = true
      scope.launch { delay(1600); pinError = false }
    }
    return ok
  }

  fun checkPin(code: String): Boolean {
    val stored = Prefs.getString("pinHash")
    return !stored.isNullOrBlank() && stored == hashPin(code)
  }

  fun setPin(code: String) {
    Prefs.putString("pinHash", hashPin(code))
    pinSet = true
    locked = false
    showSnack(t.auth.pinSetDone)
  }

  fun removePin(code: String): Boolean {
    val stored = Prefs.getString("pinHash")
    if (stored.isNullOrBlank() || stored != hashPin(code)) {
      pinError = true
      scope.launch { delay(1600); pinError = false }
      return false
    }
    Prefs.putString("pinHash", "")
    pinSet = false
    locked = false
    showSnack(t.auth.pinRemoved)
    return true
  }

  fun lockNow() {
    if (pinSet && stage == Stage.Main) locked = true
  }

  fun onBackground() {
    if (pinSet && stage == Stage.Main && !isDemo) locked = true
  }

}
