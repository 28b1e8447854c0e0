/*
 * Wall-clock time in milliseconds since the Unix epoch.
 */
package com.valdetro.app.core.util

fun currentTimeMillis(): Long = System.currentTimeMillis()
