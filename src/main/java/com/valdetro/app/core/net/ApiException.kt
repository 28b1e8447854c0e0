package com.valdetro.app.core.net

/**
 * A failed API call. [message] is the server's own text (from its error body) or null when the
 * server could not be reached; [status] is the HTTP status, 0 when offline.
 */
class ApiException(
    val status: Int,
    message: String?,
    val isOffline: Boolean = false,
    cause: Throwable? = null,
) : Exception(message, cause) {
    /** 401 or 403: the session is no longer accepted. */
    fun isAuth(): Boolean = status == 401 || status == 403
}
