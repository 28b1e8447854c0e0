package com.valdetro.app.core.data

import com.valdetro.app.core.net.ApiException
import com.valdetro.app.core.net.ValdeTroApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * Application state and the coroutine scope its IO operations run in.
 */
class AppState {
    val api = ValdeTroApi()
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope. Dispatchers.Main keeps the
     * state setters below on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    fun login(identifier: String, password: String, onDone: () -> Unit) {
        setAuthLoading(true); setAuthError(null)
        scope.launch {
            runCatching { api.login(identifier, password) }
                .onSuccess { tk ->
                    tk.accessToken?.let { saveSession(it, tk.refreshToken) }
                    // hydrate identitas dari backend (/v1/me)
                    runCatching { api.me() }.onSuccess { me -> applyIdentity(me) }
                    // Loading stays on until the /v1/me attempt ends. A failed identity fetch is
                    // ignored and login still proceeds.
                    setAuthLoading(false)
                    // The stage switches to Main even when no access token came back. onDone runs
                    // last, after the refresh is started.
                    setStage(Stage.Main)
                    refreshAll()
                    onDone()
                }
                .onFailure { e ->
                    setAuthLoading(false)
                    // Only an ApiException's message is shown. Any other failure falls back to
                    // t.errorBody.
                    setAuthError((e as? ApiException)?.message ?: t.errorBody)
                }
        }
    }

    /** Daftarkan bisnis. Auto-login jika sukses. */
    fun register(name: String, phone: String, password: String, business: String, businessType: String?) {
        setAuthLoading(true); setAuthError(null)
        scope.launch {
            runCatching { api.register(name, phone, password, business, businessType) }
                .onSuccess { tk ->
                    tk.accessToken?.let { saveSession(it, tk.refreshToken) }
                    // Form values are applied first so the name shows even if me() fails.
                    // applyIdentity may overwrite them.
                    setUserName(name)
                    setBusinessName(business)
                    Prefs.putString("userName", name); Prefs.putString("businessName", business)
                    Prefs.putString("onboardingDone", "1")
                    runCatching { api.me() }.onSuccess { me -> applyIdentity(me) }
                    setAuthLoading(false); setStage(Stage.Main); refreshAll()
                }
                .onFailure { e ->
                    setAuthLoading(false)
                    setAuthError((e as? ApiException)?.message ?: t.errorBody)
                }
        }
    }

    /** Lupa password → devToken dari respons. Dipanggil onSent(devToken). */
    fun forgotPassword(identifier: String, onSent: (String?) -> Unit = {}) {
        setAuthLoading(true); setAuthError(null)
        scope.launch {
            runCatching { api.forgotPassword(identifier) }
                .onSuccess { res ->
                    setAuthLoading(false)
                    // Null when devToken is absent or JSON null.
                    onSent(res["devToken"]?.jsonPrimitive?.contentOrNull)
                }
                .onFailure { e ->
                    setAuthLoading(false)
                    setAuthError((e as? ApiException)?.message ?: t.errorBody)
                }
        }
    }

}
