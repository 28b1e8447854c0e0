/*
 * Lists the six fixed tones a badge can take, Neutral through Brand.
 */
package com.valdetro.app.core.design

enum class BadgeTone { Neutral, Success, Warning, Danger, Info, Brand }
