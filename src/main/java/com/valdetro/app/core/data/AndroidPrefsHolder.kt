/*
 * Process-wide context slot, null until the application or main activity assigns it.
 */
package com.valdetro.app.core.data

import android.content.Context

object AndroidPrefsHolder {
    var context: Context? = null
}
