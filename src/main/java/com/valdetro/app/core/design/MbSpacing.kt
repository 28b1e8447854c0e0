/*
 * Spacing, corner-radius and minimum touch-size tokens, kept as plain Ints with no unit attached,
 * so each caller decides how to turn them into dimensions.
 */
package com.valdetro.app.core.design

/**
 * ValdeTro spacing, radius and touch-target tokens.
 */
object MbSpacing {
    // 空间
    val xxs: Int = 2
    val xs: Int = 4
    val sm: Int = 8
    val md: Int = 12
    val lg: Int = 16
    val xl: Int = 20
    val xxl: Int = 24
    val xxxl: Int = 32
    val huge: Int = 40

    // 圆角
    val radiusSm: Int = 10
    val radiusMd: Int = 14
    val radiusLg: Int = 20
    val radiusXl: Int = 28
    val radiusPill: Int = 999

    // 触控目标最小尺寸
    val touch: Int = 48
}
