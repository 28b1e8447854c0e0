/*
 * Holds one full set of semantic colors, gradients and chart colors for a single theme, with
 * isDark marking whether it is the dark one. The text helpers below read only isDark, so isDark
 * must agree with the colors supplied.
 */
package com.valdetro.app.core.design

import androidx.compose.ui.graphics.Color

/**
 * 完整语义调色板，按 [isDark] 区分浅色 / 深色。
 */
data class MbPalette(
    val isDark: Boolean,

    // 表面与中性
    val bg: Color,
    val surface: Color,
    val surface2: Color,
    val border: Color,

    // 文本
    val textPrimary: Color,
    val textSecondary: Color,
    val textMuted: Color,
    val textInverse: Color,

    // 主色
    val primary: Color,
    val primaryDeep: Color,
    val onPrimary: Color,
    val secondary: Color,

    // 状态色
    val success: Color,
    val successBg: Color,
    val warning: Color,
    val warningBg: Color,
    val danger: Color,
    val dangerBg: Color,
    val info: Color,
    val infoBg: Color,

    // 装饰强调
    val lime: Color,

    // 渐变
    val brandGradient: List<Color>,
    val primaryGradient: List<Color>,
    val successGradient: List<Color>,
    val warmGradient: List<Color>,
    val heroGradient: List<Color>,

    // 图表
    val chartPositive: Color,
    val chartAccent: Color,
    val chartGrid: Color,
) {
    /**
     * These return colors from isDark alone rather than from stored fields, so copy(isDark = true)
     * flips them while every stored color stays as it was.
     */
    fun successText(): Color = if (isDark) ValdeTroColors.Green300 else ValdeTroColors.Green900
    fun dangerText(): Color = if (isDark) Color(0xFFFCA5A5) else ValdeTroColors.Danger900
    fun warningText(): Color = if (isDark) Color(0xFFFCD34D) else ValdeTroColors.Warning900
    fun infoText(): Color = if (isDark) ValdeTroColors.Cyan100 else ValdeTroColors.Cyan900
}
