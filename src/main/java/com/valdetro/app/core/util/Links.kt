/*
 * Opens a URL with ACTION_VIEW, returning false when no context is set or the launch throws.
 */
package com.valdetro.app.core.util

import android.content.Intent
import android.net.Uri
import com.valdetro.app.core.data.AndroidPrefsHolder

fun openExternal(url: String): Boolean {
    val ctx = AndroidPrefsHolder.context ?: return false
    return runCatching {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
            // Needed to start an activity from a non-Activity context.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        ctx.startActivity(intent); true
    }.getOrDefault(false)
}
