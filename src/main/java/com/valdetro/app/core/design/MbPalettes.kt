package com.valdetro.app.core.design

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/** The palette of the current theme; App() provides [LightPalette] or [DarkPalette]. */
val LocalMbPalette = staticCompositionLocalOf { LightPalette }

/** Light theme, built from the ValdeTroColors tokens. */
val LightPalette = MbPalette(
    isDark = false,
    bg = ValdeTroColors.BgLight,
    surface = ValdeTroColors.SurfaceLight,
    surface2 = ValdeTroColors.Surface2Light,
    border = ValdeTroColors.BorderLight,
    textPrimary = ValdeTroColors.TextPrimaryLight,
    textSecondary = ValdeTroColors.TextSecondaryLight,
    textMuted = ValdeTroColors.TextMutedLight,
    textInverse = ValdeTroColors.TextPrimaryDark,
    primary = ValdeTroColors.Blue500,
    primaryDeep = ValdeTroColors.Blue700,
    onPrimary = Color.White,
    secondary = ValdeTroColors.Cyan500,
    success = ValdeTroColors.Success,
    successBg = ValdeTroColors.Green100,
    warning = ValdeTroColors.Warning,
    warningBg = ValdeTroColors.Warning100,
    danger = ValdeTroColors.Danger,
    dangerBg = ValdeTroColors.Danger100,
    info = ValdeTroColors.Info,
    infoBg = ValdeTroColors.Cyan100,
    lime = ValdeTroColors.Lime,
    brandGradient = ValdeTroColors.BrandGradient,
    primaryGradient = ValdeTroColors.PrimaryGradient,
    successGradient = ValdeTroColors.SuccessGradient,
    warmGradient = ValdeTroColors.WarmGradient,
    heroGradient = ValdeTroColors.DeepGradient,
    chartPositive = ValdeTroColors.Success,
    chartAccent = ValdeTroColors.Blue500,
    chartGrid = ValdeTroColors.BorderLight,
)

/** Dark theme: dark surfaces and text, lighter blues, status backgrounds as tints of the status colours. */
val DarkPalette = MbPalette(
    isDark = true,
    bg = ValdeTroColors.BgDark,
    surface = ValdeTroColors.SurfaceDark,
    surface2 = ValdeTroColors.Surface2Dark,
    border = ValdeTroColors.BorderDark,
    textPrimary = ValdeTroColors.TextPrimaryDark,
    textSecondary = ValdeTroColors.TextSecondaryDark,
    textMuted = ValdeTroColors.TextMutedDark,
    textInverse = ValdeTroColors.TextPrimaryLight,
    primary = ValdeTroColors.Blue400,
    primaryDeep = ValdeTroColors.Blue600,
    onPrimary = Color.White,
    secondary = ValdeTroColors.Cyan300,
    success = ValdeTroColors.Success,
    successBg = ValdeTroColors.Success.copy(alpha = 0.16f),
    warning = ValdeTroColors.Warning,
    warningBg = ValdeTroColors.Warning.copy(alpha = 0.16f),
    danger = ValdeTroColors.Danger,
    dangerBg = ValdeTroColors.Danger.copy(alpha = 0.18f),
    info = ValdeTroColors.Cyan300,
    infoBg = ValdeTroColors.Info.copy(alpha = 0.16f),
    lime = ValdeTroColors.Lime,
    brandGradient = ValdeTroColors.BrandGradient,
    primaryGradient = ValdeTroColors.PrimaryGradient,
    successGradient = ValdeTroColors.SuccessGradient,
    warmGradient = ValdeTroColors.WarmGradient,
    heroGradient = ValdeTroColors.DeepGradient,
    chartPositive = ValdeTroColors.Green300,
    chartAccent = ValdeTroColors.Blue400,
    chartGrid = ValdeTroColors.BorderDark,
)
