/*
 * Renders a set of line icons with Compose drawing calls instead of image assets. MbIconView sizes
 * a Canvas, attaches an accessibility label and passes the draw scope to drawMbIcon, which picks a
 * shape recipe for the requested icon. Each recipe uses coordinates on a 24-unit grid. Local
 * helpers multiply every coordinate, radius and the stroke width by one scale factor, so icons
 * keep their proportions at any size. drawRoundRectHelper is a standalone helper that works in
 * pixels rather than grid units.
 */
package com.valdetro.app.core.design

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.DrawStyle
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Draws [icon] at [size], stroked in [tint]; the icon name is the default content description. */
@Composable
fun MbIconView(
    icon: MbIcon,
    size: Dp = 24.dp,
    tint: Color = MbTheme.colors.textPrimary,
    contentDescription: String? = null,
    modifier: Modifier = Modifier,
) {
    // The Elvis operator replaces only a null description, so any string the caller passes is used
    // as given; otherwise the icon's name becomes the spoken label.
    val label = contentDescription ?: icon.name
    // The caller's modifier comes first in the chain, then a square size is requested. When the
    // canvas is square, the grid scale is the same on both axes.
    Canvas(modifier.size(size).semantics { this.contentDescription = label }) {
        // This runs inside the Canvas draw lambda, so the scale is recomputed from the actual
        // canvas size on every draw instead of being fixed when composed.
        drawMbIcon(icon, tint)
    }
}

/** Scale the 24×24 design grid to the draw size. */
private fun DrawScope.drawMbIcon(icon: MbIcon, tint: Color) {
    // The smaller side sets the scale, so a non-square canvas keeps the icon undistorted and
    // anchored at the top-left. For example, a 48×48 px canvas gives s = 2, and a grid point at
    // (12, 12) lands at pixel (24, 24).
    val s = size.minDimension / 24f
    // The stroke is 1.8 grid units wide and scales with the icon (3.6 px when s = 2). Round joins
    // and caps smooth the corners of every polyline and arc that uses this style.
    val st = Stroke(width = 1.8f * s, cap = StrokeCap.Round, join = StrokeJoin.Round)

    // Draws a single segment with its own width and round cap instead of using st; a lone segment
    // has no joins, so only the width and cap must match the other strokes.
    fun line(x1: Float, y1: Float, x2: Float, y2: Float) =
        drawLine(tint, Offset(x1 * s, y1 * s), Offset(x2 * s, y2 * s), strokeWidth = 1.8f * s, cap = StrokeCap.Round)

    // With fill set, it draws a solid dot, used for wheels, pips and indicator lights; otherwise
    // it draws a ring stroked like the rest of the icon.
    fun circle(cx: Float, cy: Float, r: Float, fill: Boolean = false) =
        drawCircle(tint, r * s, Offset(cx * s, cy * s), style = if (fill) Fill else st)

    // Takes opposite corners rather than an origin and size, so width is x2 − x1. The corner
    // radius defaults to 3 grid units and is scaled like everything else.
    fun roundRect(x1: Float, y1: Float, x2: Float, y2: Float, r: Float = 3f) =
        drawRoundRect(
            tint,
            topLeft = Offset(x1 * s, y1 * s),
            size = Size((x2 - x1) * s, (y2 - y1) * s),
            cornerRadius = CornerRadius(r * s, r * s),
            style = st,
        )

    // Points arrive as a flat x, y, x, y… list. The first pair starts the path and each later pair
    // adds a straight segment. For example, the six numbers of ChevronLeft give one moveTo and two
    // lineTo calls.
    fun poly(vararg pts: Float, close: Boolean = false) {
        // Fewer than four numbers cannot make even one segment, so nothing is drawn.
        if (pts.size < 4) return
        val path = Path()
        var i = 0
        // Stopping one short of the end means a trailing unpaired number is ignored instead of
        // being read past the array.
        while (i < pts.size - 1) {
            val x = pts[i] * s
            val y = pts[i + 1] * s
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
            i += 2
        }
        // Closed outlines in this file (Warning, Star, Flame, Moon and others) repeat their first
        // point instead of passing close. This closes the path, and the shared start and end point
        // gets two round caps instead of a join.
        if (close) path.close()
        drawPath(path, tint, style = st)
    }

    // Each branch issues its draw calls in grid units through the helpers above. The order within
    // a branch only sets which stroke lies on top, and with one tint that has no visible effect.
    when (icon) {
        MbIcon.Home -> {
            poly(3.5f, 10.5f, 12f, 3.5f, 20.5f, 10.5f)
            poly(5.5f, 9.6f, 5.5f, 20.2f, 18.5f, 20.2f, 18.5f, 9.6f)
            roundRect(9.8f, 13.4f, 14.2f, 20.2f, 1.2f)
        }
        MbIcon.Cart -> {
            poly(2.8f, 4f, 5f, 4f, 7.2f, 15.2f, 18.4f, 15.2f, 20.6f, 7.4f, 5.9f, 7.4f)
            circle(8.4f, 19f, 1.5f, fill = true)
            circle(17.4f, 19f, 1.5f, fill = true)
        }
        MbIcon.Chart -> {
            line(3.5f, 20.4f, 20.5f, 20.4f)
            roundRect(5.2f, 12.6f, 8.4f, 19.2f, 1f)
            roundRect(10.4f, 8.2f, 13.6f, 19.2f, 1f)
            roundRect(15.6f, 4.4f, 18.8f, 19.2f, 1f)
        }
        MbIcon.Users -> {
            circle(9f, 8.2f, 3.4f)
            poly(3f, 20.2f, 3f, 17.6f, 3.4f, 15.4f, 6.4f, 13.9f, 11.6f, 13.9f, 14.6f, 15.4f, 15f, 17.6f, 15f, 20.2f)
            poly(16.2f, 6.1f, 18.2f, 7.4f, 18.4f, 9.6f, 17.2f, 11.2f)
            poly(17.6f, 13.9f, 19.4f, 14.6f, 20.8f, 16.2f, 21f, 18.2f, 21f, 20.2f)
        }
        // Menu and Grid share this drawing: four 6.6-unit squares with a 3.6-unit gap between
        // them.
        MbIcon.Menu,
        MbIcon.Grid -> {
            roundRect(3.6f, 3.6f, 10.2f, 10.2f, 2f)
            roundRect(13.8f, 3.6f, 20.4f, 10.2f, 2f)
            roundRect(3.6f, 13.8f, 10.2f, 20.4f, 2f)
            roundRect(13.8f, 13.8f, 20.4f, 20.4f, 2f)
        }
        MbIcon.Search -> {
            circle(10.6f, 10.6f, 6.4f)
            line(15.4f, 15.4f, 20.6f, 20.6f)
        }
        MbIcon.Bell -> {
            poly(6.2f, 16.6f, 6.2f, 10.6f, 7.2f, 7.7f, 9.6f, 5.9f, 12f, 5.5f, 14.4f, 5.9f, 16.8f, 7.7f, 17.8f, 10.6f, 17.8f, 16.6f)
            line(5.2f, 16.8f, 18.8f, 16.8f)
            poly(10.2f, 19.6f, 11.2f, 20.8f, 12.8f, 20.8f, 13.8f, 19.6f)
            line(12f, 3.6f, 12f, 5.4f)
        }
        // The left and right chevrons are mirror images about x = 12 (14.6 ↔ 9.4, 8.4 ↔ 15.6).
        MbIcon.ChevronLeft -> poly(14.6f, 5.4f, 8.4f, 12f, 14.6f, 18.6f)
        MbIcon.ChevronRight -> poly(9.4f, 5.4f, 15.6f, 12f, 9.4f, 18.6f)
        MbIcon.ChevronDown -> poly(5.4f, 9.4f, 12f, 15.6f, 18.6f, 9.4f)
        MbIcon.Plus -> {
            line(12f, 4.8f, 12f, 19.2f)
            line(4.8f, 12f, 19.2f, 12f)
        }
        MbIcon.Close -> {
            line(5.6f, 5.6f, 18.4f, 18.4f)
            line(18.4f, 5.6f, 5.6f, 18.4f)
        }
        MbIcon.Check -> poly(4.8f, 12.4f, 9.6f, 17.2f, 19.2f, 6.8f)
        MbIcon.Eye -> {
            // The eye outline is two open polylines, upper and lower lid, that meet at (2.6, 12)
            // and (21.4, 12); the lower one is this one's y values mirrored about 12.
            poly(2.6f, 12f, 5.4f, 8.2f, 8.6f, 6.4f, 12f, 5.8f, 15.4f, 6.4f, 18.6f, 8.2f, 21.4f, 12f)
            poly(21.4f, 12f, 18.6f, 15.8f, 15.4f, 17.6f, 12f, 18.2f, 8.6f, 17.6f, 5.4f, 15.8f, 2.6f, 12f)
            circle(12f, 12f, 3.1f)
        }
        MbIcon.EyeOff -> {
            poly(2.6f, 12f, 5.4f, 8.2f, 8.6f, 6.4f, 12f, 5.8f, 15.4f, 6.4f, 18.6f, 8.2f, 21.4f, 12f)
            poly(21.4f, 12f, 18.6f, 15.8f, 15.4f, 17.6f, 12f, 18.2f, 8.6f, 17.6f, 5.4f, 15.8f, 2.6f, 12f)
            circle(12f, 12f, 3.1f)
            // Same eye as above, with a slash from the top-left to the bottom-right corner region.
            line(3.4f, 3.4f, 20.6f, 20.6f)
        }
        MbIcon.Trash -> {
            line(4f, 6.6f, 20f, 6.6f)
            poly(6.4f, 6.6f, 7.4f, 20f, 16.6f, 20f, 17.6f, 6.6f)
            poly(9.4f, 6.6f, 9.4f, 4.2f, 14.6f, 4.2f, 14.6f, 6.6f)
            line(10.4f, 10.2f, 10.4f, 16.4f)
            line(13.6f, 10.2f, 13.6f, 16.4f)
        }
        MbIcon.Edit -> {
            poly(4f, 20f, 4.6f, 15.8f, 15.8f, 4.6f, 19.4f, 8.2f, 8.2f, 19.4f, 4f, 20f)
            line(13.4f, 7f, 17f, 10.6f)
        }
        MbIcon.Copy -> {
            roundRect(8.6f, 8.6f, 20f, 20f, 2.4f)
            // The back sheet is an open L that starts and stops at 15.4 and 4.2 + 1.4. It ends
            // before the front sheet's edge at 8.6, so the two outlines never overlap.
            poly(15.4f, 5.6f, 15.4f, 4.2f, 4.2f, 4.2f, 4.2f, 15.4f, 5.6f, 15.4f)
        }
        MbIcon.Box -> {
            // Hexagon outline closed by repeating (3.6, 8). The next two calls draw the top face's
            // V to the centre vertex (12, 12.4) and the vertical edge from there to the bottom
            // vertex.
            poly(3.6f, 8f, 12f, 3.6f, 20.4f, 8f, 20.4f, 16.4f, 12f, 20.8f, 3.6f, 16.4f, 3.6f, 8f)
            poly(3.6f, 8f, 12f, 12.4f, 20.4f, 8f)
            line(12f, 12.4f, 12f, 20.8f)
        }
        MbIcon.Coins -> {
            // The coin top is an ellipse spanning x 4.6–16 and y 4.2–9.8. The next polyline starts
            // and ends at y 7, on the ellipse's left and right ends, to form the stack's sides.
            drawOval(tint, topLeft = Offset(4.6f * s, 4.2f * s), size = Size(11.4f * s, 5.6f * s), style = st)
            poly(4.6f, 7f, 4.6f, 10.6f, 7.2f, 11.6f, 10.4f, 12f, 14.2f, 11.4f, 16f, 10.6f, 16f, 7f)
            poly(7.6f, 12.4f, 7.6f, 14.8f, 9.4f, 16.1f, 11.6f, 16.8f, 13.6f, 16.6f, 15.2f, 16.1f, 17f, 15.1f, 19.4f, 16.4f)
            circle(16.6f, 16.6f, 1.2f, fill = true)
        }
        MbIcon.Store -> {
            poly(3.4f, 9.4f, 4.6f, 4.2f, 19.4f, 4.2f, 20.6f, 9.4f)
            poly(3.4f, 9.4f, 3.4f, 19.6f, 20.6f, 19.6f, 20.6f, 9.4f)
            poly(9.4f, 19.6f, 9.4f, 14f, 14.6f, 14f, 14.6f, 19.6f)
            line(3.4f, 9.4f, 20.6f, 9.4f)
        }
        MbIcon.Wallet -> {
            roundRect(3.2f, 6f, 20.8f, 19f, 3.2f)
            // Flap line across the wallet at y = 9.6, drawn as one polyline; the middle point lies
            // on the same line, so it adds no visible corner.
            poly(3.2f, 9.6f, 17.4f, 9.6f, 20.8f, 9.6f)
            poly(3.2f, 9.6f, 6.4f, 4.4f, 17.2f, 6.2f)
            circle(16.6f, 14.4f, 1.3f, fill = true)
        }
        MbIcon.TrendingUp -> {
            poly(3.6f, 16.8f, 9.4f, 11f, 13f, 14.6f, 20.4f, 7.2f)
            // The arrowhead's corner is (20.4, 7.2), the last point of the trend line above, so
            // the head sits on the line's end.
            poly(15.4f, 7.2f, 20.4f, 7.2f, 20.4f, 12.2f)
        }
        MbIcon.TrendingDown -> {
            // TrendingDown is TrendingUp flipped vertically with y′ = 24 − y, for example 16.8 ↔
            // 7.2 and 11 ↔ 13.
            poly(3.6f, 7.2f, 9.4f, 13f, 13f, 9.4f, 20.4f, 16.8f)
            poly(15.4f, 16.8f, 20.4f, 16.8f, 20.4f, 11.8f)
        }
        MbIcon.Warning -> {
            poly(12f, 3.4f, 21.4f, 20.4f, 2.6f, 20.4f, 12f, 3.4f)
            line(12f, 9.4f, 12f, 14.2f)
            circle(12f, 17.2f, 1.05f, fill = true)
        }
        MbIcon.Clock -> {
            circle(12f, 12f, 8.6f)
            // Clock hands share the pivot (12, 12.4), one going up to 6.8 and the other down and
            // right to (16.2, 14.6).
            poly(12f, 6.8f, 12f, 12.4f, 16.2f, 14.6f)
        }
        MbIcon.Calendar -> {
            roundRect(3.6f, 5.4f, 20.4f, 20f, 2.6f)
            line(3.6f, 10f, 20.4f, 10f)
            line(8.2f, 3.2f, 8.2f, 7f)
            line(15.8f, 3.2f, 15.8f, 7f)
            // Three dots spaced 3.6 units apart and centred on x = 12.
            circle(8.4f, 14.2f, 0.9f, fill = true)
            circle(12f, 14.2f, 0.9f, fill = true)
            circle(15.6f, 14.2f, 0.9f, fill = true)
        }
        MbIcon.Settings -> {
            circle(12f, 12f, 3.2f)
            circle(12f, 12f, 8.2f)
            line(12f, 2.6f, 12f, 4.4f)
            line(12f, 19.6f, 12f, 21.4f)
            line(2.6f, 12f, 4.4f, 12f)
            line(19.6f, 12f, 21.4f, 12f)
            // The diagonal ticks run from about 7.5 to 9.3 units from the centre (e.g. 6.6 × √2 ≈
            // 9.3), close to the axis ticks' 7.6–9.4, so all eight straddle the 8.2 ring.
            line(5.4f, 5.4f, 6.7f, 6.7f)
            line(17.3f, 17.3f, 18.6f, 18.6f)
            line(18.6f, 5.4f, 17.3f, 6.7f)
            line(6.7f, 17.3f, 5.4f, 18.6f)
        }
        MbIcon.Logout -> {
            poly(14.4f, 4.2f, 5.2f, 4.2f, 5.2f, 19.8f, 14.4f, 19.8f)
            // The arrow shaft ends at (20.8, 12), which is also the tip of the arrowhead below it.
            line(11.4f, 12f, 20.8f, 12f)
            poly(17.4f, 8.8f, 20.8f, 12f, 17.4f, 15.2f)
        }
        MbIcon.User -> {
            circle(12f, 8.2f, 3.9f)
            poly(4.4f, 20.4f, 4.4f, 17.6f, 5.2f, 15.6f, 8.4f, 14.2f, 15.6f, 14.2f, 18.8f, 15.6f, 19.6f, 17.6f, 19.6f, 20.4f)
        }
        MbIcon.Phone -> {
            poly(
                6.2f, 3.6f, 9.4f, 3.6f, 10.8f, 8.2f, 8.6f, 9.8f, 13.4f, 15.2f, 15.8f, 13.2f,
                20.4f, 14.4f, 20.4f, 17.8f, 18.4f, 20.4f, 9.4f, 19f, 4.8f, 14.4f, 3.6f, 5.4f, 6.2f, 3.6f,
            )
        }
        MbIcon.Lock -> {
            roundRect(4.6f, 10.4f, 19.4f, 20.6f, 3f)
            poly(7.8f, 10.4f, 7.8f, 7.8f, 9f, 5.4f, 12f, 4.2f, 15f, 5.4f, 16.2f, 7.8f, 16.2f, 10.4f)
            line(12f, 14.4f, 12f, 16.6f)
        }
        MbIcon.WifiOff -> {
            poly(3.2f, 8.4f, 12f, 5.2f, 20.8f, 8.4f)
            poly(6.2f, 12.2f, 12f, 10f, 17.8f, 12.2f)
            poly(9.2f, 16f, 12f, 14.8f, 14.8f, 16f)
            circle(12f, 19.6f, 1.2f, fill = true)
            line(3.8f, 3.6f, 20.2f, 20.4f)
        }
        MbIcon.Refresh -> {
            // Compose measures angles clockwise from the positive x axis, so this 280° sweep from
            // 40° ends at 320°. That leaves an 80° gap on the right. The arc ends near (18.1, 6.9)
            // on the radius-8 circle, where the arrowhead below is drawn.
            drawArc(tint, startAngle = 40f, sweepAngle = 280f, useCenter = false, topLeft = Offset(4f * s, 4f * s), size = Size(16f * s, 16f * s), style = st)
            poly(16.4f, 2.8f, 20.4f, 5.4f, 17f, 8.8f)
        }
        MbIcon.Send -> {
            poly(3.4f, 11.6f, 21f, 3.6f, 14.6f, 20.6f, 11.6f, 13.2f, 3.4f, 11.6f)
            // The fold line joins two vertices of the outline above, the inner notch (11.6, 13.2)
            // and the tip (21, 3.6).
            line(11.6f, 13.2f, 21f, 3.6f)
        }
        MbIcon.Download -> {
            line(12f, 3.8f, 12f, 15.2f)
            poly(7.4f, 10.8f, 12f, 15.4f, 16.6f, 10.8f)
            // Tray is an open U, from the left wall across the bottom and up the right wall.
            poly(4.2f, 17.4f, 4.2f, 20.4f, 19.8f, 20.4f, 19.8f, 17.4f)
        }
        MbIcon.Qr -> {
            roundRect(3.4f, 3.4f, 9.4f, 9.4f, 1.6f)
            roundRect(14.6f, 3.4f, 20.6f, 9.4f, 1.6f)
            roundRect(3.4f, 14.6f, 9.4f, 20.6f, 1.6f)
            roundRect(14.6f, 14.6f, 20.6f, 20.6f, 1.6f)
        }
        MbIcon.Camera -> {
            roundRect(3f, 7.4f, 21f, 20.2f, 3f)
            poly(8.4f, 7.4f, 9.6f, 4.4f, 14.4f, 4.4f, 15.6f, 7.4f)
            circle(12f, 13.6f, 3.6f)
        }
        MbIcon.Filter -> poly(3.4f, 5.2f, 20.6f, 5.2f, 14f, 12.6f, 14f, 20.2f, 10f, 17.6f, 10f, 12.6f, 3.4f, 5.2f)
        MbIcon.Star -> poly(12f, 3.4f, 14.6f, 9.4f, 21f, 10f, 16.2f, 14.2f, 17.6f, 20.4f, 12f, 17f, 6.4f, 20.4f, 7.8f, 14.2f, 3f, 10f, 9.4f, 9.4f, 12f, 3.4f)
        MbIcon.Gift -> {
            roundRect(4.2f, 10.2f, 19.8f, 20.2f, 2.2f)
            line(3.2f, 10.2f, 20.8f, 10.2f)
            line(12f, 10.2f, 12f, 20.2f)
            // Each bow loop starts and ends at (12, 10.2), the middle of the lid line, and the
            // right loop mirrors the left about x = 12 (8.2 ↔ 15.8, 6.6 ↔ 17.4).
            poly(12f, 10.2f, 8.2f, 10.2f, 6.4f, 8.6f, 6.6f, 6.4f, 8.6f, 5.4f, 10.6f, 6.4f, 12f, 10.2f)
            poly(12f, 10.2f, 15.8f, 10.2f, 17.6f, 8.6f, 17.4f, 6.4f, 15.4f, 5.4f, 13.4f, 6.4f, 12f, 10.2f)
        }
        MbIcon.Sparkles -> {
            poly(12f, 3.4f, 13.4f, 8.6f, 18.6f, 10f, 13.4f, 11.4f, 12f, 16.6f, 10.6f, 11.4f, 5.4f, 10f, 10.6f, 8.6f, 12f, 3.4f)
            poly(18.4f, 14.2f, 19.2f, 16.8f, 21.6f, 17.6f, 19.2f, 18.4f, 18.4f, 20.8f, 17.6f, 18.4f, 15.2f, 17.6f, 17.6f, 16.8f, 18.4f, 14.2f)
            poly(6f, 15.4f, 6.6f, 17.4f, 8.6f, 18f, 6.6f, 18.6f, 6f, 20.6f, 5.4f, 18.6f, 3.4f, 18f, 5.4f, 17.4f, 6f, 15.4f)
        }
        MbIcon.Printer -> {
            poly(7.2f, 8.2f, 7.2f, 3.8f, 16.8f, 3.8f, 16.8f, 8.2f)
            roundRect(3.6f, 8.2f, 20.4f, 16.4f, 2.4f)
            roundRect(7.2f, 13f, 16.8f, 20.4f, 1.6f)
            circle(17.6f, 11f, 0.9f, fill = true)
        }
        MbIcon.Card -> {
            roundRect(2.8f, 5.4f, 21.2f, 18.8f, 3f)
            line(2.8f, 9.8f, 21.2f, 9.8f)
            line(6f, 14.2f, 10.2f, 14.2f)
        }
        MbIcon.Truck -> {
            poly(2.8f, 6.4f, 14.4f, 6.4f, 14.4f, 17.2f, 2.8f, 17.2f, 2.8f, 6.4f)
            poly(14.4f, 10f, 18.6f, 10f, 21.2f, 13f, 21.2f, 17.2f, 14.4f, 17.2f)
            // The wheels are rings, not filled dots, with centres 1.9 units below the body's
            // bottom edge at 17.2, so each ring touches that edge.
            circle(6.6f, 19.2f, 1.9f)
            circle(17.8f, 19.2f, 1.9f)
        }
        MbIcon.Tag -> {
            poly(3.4f, 11.2f, 11.2f, 3.4f, 20.6f, 3.4f, 20.6f, 12.8f, 12.8f, 20.6f, 3.4f, 11.2f)
            circle(16.4f, 7.6f, 1.4f, fill = true)
        }
        MbIcon.Doc -> {
            poly(5.4f, 2.8f, 14.4f, 2.8f, 18.6f, 7f, 18.6f, 21.2f, 5.4f, 21.2f, 5.4f, 2.8f)
            poly(14.4f, 2.8f, 14.4f, 7.2f, 18.6f, 7.2f)
            line(8.4f, 12f, 15.4f, 12f)
            line(8.4f, 15.8f, 15.4f, 15.8f)
        }
        MbIcon.Scan -> {
            // Four corner brackets, each with 4.4-unit arms, inset 3.6 from the grid edge, plus a
            // scan line across the middle.
            poly(3.6f, 8f, 3.6f, 3.6f, 8f, 3.6f)
            poly(16f, 3.6f, 20.4f, 3.6f, 20.4f, 8f)
            poly(20.4f, 16f, 20.4f, 20.4f, 16f, 20.4f)
            poly(8f, 20.4f, 3.6f, 20.4f, 3.6f, 16f)
            line(3.6f, 12f, 20.4f, 12f)
        }
        MbIcon.ArrowRight -> {
            line(3.8f, 12f, 20f, 12f)
            poly(14.8f, 6.8f, 20f, 12f, 14.8f, 17.2f)
        }
        MbIcon.Shield -> {
            poly(12f, 2.8f, 20.4f, 6f, 20.4f, 12.4f, 18.6f, 17f, 12f, 21.4f, 5.4f, 17f, 3.6f, 12.4f, 3.6f, 6f, 12f, 2.8f)
            poly(8.6f, 12f, 11f, 14.4f, 15.6f, 9.6f)
        }
        MbIcon.Moon -> poly(20f, 14.6f, 18.2f, 19f, 13.6f, 21.2f, 8.8f, 20.4f, 5.4f, 17.2f, 4.4f, 12.6f, 6.2f, 8.4f, 10.2f, 5.8f, 14.8f, 5.8f, 18.6f, 8f, 18f, 10.2f, 15.4f, 10.4f, 12.4f, 12.6f, 11.4f, 15.6f, 13.2f, 18.2f, 16.4f, 19f, 18f, 17.4f, 20f, 14.6f)
        MbIcon.Globe -> {
            circle(12f, 12f, 8.8f)
            // Meridian ellipse from x 8 to 16 and y 3.2 to 20.8. Its 17.6 height equals the
            // 8.8-radius circle's diameter, so it touches the outline at top and bottom.
            drawOval(tint, topLeft = Offset(8f * s, 3.2f * s), size = Size(8f * s, 17.6f * s), style = st)
            line(3.3f, 12f, 20.7f, 12f)
            // The arguments here are positional: color, start angle, sweep, useCenter. Sweeps
            // 0–180° and 180–360° over the same bounds (x 3.3–20.7, y 6.4–17.6) draw the lower and
            // upper halves of one full ellipse.
            drawArc(tint, 0f, 180f, false, topLeft = Offset(3.3f * s, 6.4f * s), size = Size(17.4f * s, 11.2f * s), style = st)
            drawArc(tint, 180f, 180f, false, topLeft = Offset(3.3f * s, 6.4f * s), size = Size(17.4f * s, 11.2f * s), style = st)
        }
        MbIcon.Receipt -> {
            poly(5.2f, 2.8f, 18.8f, 2.8f, 18.8f, 21.2f, 16f, 19f, 14.4f, 21.2f, 12f, 19f, 10f, 21.2f, 8f, 19f, 5.2f, 21.2f, 5.2f, 2.8f)
            line(8.4f, 7.4f, 15.6f, 7.4f)
            line(8.4f, 11f, 15.6f, 11f)
            line(8.4f, 14.6f, 13f, 14.6f)
        }
        MbIcon.Target -> {
            circle(12f, 12f, 8.6f)
            circle(12f, 12f, 4.8f)
            circle(12f, 12f, 1.3f, fill = true)
        }
        MbIcon.Flame -> poly(12f, 2.8f, 15.6f, 8.4f, 18.8f, 12.6f, 18.4f, 17f, 15.4f, 20.4f, 12f, 21.4f, 8.2f, 20.4f, 5.4f, 17f, 5.4f, 12.8f, 8f, 9.4f, 10.4f, 6.6f, 11.4f, 10.2f, 12f, 2.8f)
    }
}

/** Draws a rounded rectangle from its left/top/right/bottom edges, in pixels. */
fun DrawScope.drawRoundRectHelper(
    color: Color,
    l: Float,
    t: Float,
    r: Float,
    b: Float,
    radius: Float,
    style: DrawStyle,
) {
    // Converts edges to origin plus size; for example l = 10, t = 20, r = 50, b = 40 gives a 40×20
    // rectangle at (10, 20). The radius is in pixels and is not scaled like the grid helpers
    // inside drawMbIcon.
    drawRoundRect(
        color,
        topLeft = Offset(l, t),
        size = Size(r - l, b - t),
        cornerRadius = CornerRadius(radius, radius),
        style = style,
    )
}

fun DrawScope.clipRectOrNull(): Rect? = null
