package life.komin.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private fun drawVoltLine(
    series: List<Triple<String, Double?, Double?>>,
    threshold: Int,
    normal: Int,
    yMin: Double,
    yMax: Double,
    rtl: Boolean,
    sc: DrawScope,
) {
    val n = series.size
    val yLow = sc.voltY(yMin, yMax, threshold.toDouble())
    val yHigh = sc.voltY(yMin, yMax, normal.toDouble())
    // band between the two levels + dashed rules at each
    sc.drawRect(
        color = if (Palette.dark) V2.ok.copy(alpha = 0.1f) else V2.okTint,
        topLeft = Offset(0f, yLow),
        size = Size(sc.size.width, yHigh - yLow),
    )
    val dash = PathEffect.dashPathEffect(floatArrayOf(10f, 8f), 0f)
    sc.drawLine(
        V2.okInk.copy(alpha = .35f), Offset(0f, yLow), Offset(sc.size.width, yLow),
        strokeWidth = 2f, pathEffect = dash
    )
    sc.drawLine(
        V2.okInk.copy(alpha = .35f), Offset(0f, yHigh), Offset(sc.size.width, yHigh),
        strokeWidth = 2f, pathEffect = dash
    )

    val path = Path()
    var count = 0
    // Null values are skipped without breaking the path, so the points on either side of a gap are
    // joined by a straight segment.
    series.forEachIndexed { i, (_, v, _) ->
        if (v != null) {
            val x = sc.voltX(n, rtl, i)
            val y = sc.voltY(yMin, yMax, v)
            // The first non-null point has to start the path with moveTo. Any index can be first,
            // so count is used instead of i.
            if (count == 0) {
                path.moveTo(x, y)
            } else path.lineTo(x, y)
            count++
        }
    }
    sc.drawPath(
        path, T.accent,
        style = Stroke(width = with(sc) { 3.dp.toPx() }, cap = StrokeCap.Round, join = StrokeJoin.Round)
    )

    // dots: solo point when there is exactly one value, and red for any min below the second level
    if (count == 1) series.forEachIndexed { i, (_, v, _) ->
        if (v != null) sc.drawCircle(
            T.accent,
            radius = with(sc) { 4.dp.toPx() },
            center = Offset(sc.voltX(n, rtl, i), sc.voltY(yMin, yMax, v))
        )
    }
    // This uses the third Triple element, the minimum, and not the plotted value.
    series.forEachIndexed { i, (_, _, minV) ->
        if (minV != null && minV < normal.toDouble())
            sc.drawCircle(
                V2.red, radius = with(sc) { 4.dp.toPx() },
                center = Offset(sc.voltX(n, rtl, i), sc.voltY(yMin, yMax, minV))
            )
    }
}

private fun DrawScope.voltX(n: Int, rtl: Boolean, i: Int): Float {
    // A lone point is centred because spreading by n - 1 would divide by zero. With width 300, n 4
    // and i 2, x is 200, or 100 when rtl.
    val x = if (n == 1) size.width / 2f else size.width * i / (n - 1)
    return if (rtl) size.width - x else x
}

/**
 * Higher values map to smaller y, so yMax sits at the top edge and yMin at the bottom. With height
 * 200, yMin 180, yMax 260 and v 220, y is 200 * (1 - 40/80) = 100.
 */
private fun DrawScope.voltY(yMin: Double, yMax: Double, v: Double): Float =
    (size.height * (1.0 - (v - yMin) / (yMax - yMin))).toFloat()

@Composable
private fun CutRow2(it: OutageItem) {
    val x = str()
    val s = str2()
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Box(
            Modifier.size(10.dp).clip(CircleShape).background(V2.red)
        )
        // The weight lets the text take the free width, which keeps the minutes pinned to the
        // row's end.
        Column(
            verticalArrangement = Arrangement.spacedBy(2.dp),
            modifier = Modifier.weight(1f)
        ) {
            Txt(
                "${dayWord(it.start)} ${clock12(it.start, x.ar)}", 14.sp, FontWeight.Medium
            )
            // Missing parts are dropped before joining, so there is no stray separator. Blank
            // places are omitted, and the estimated note shows only when the start is not exact.
            Txt(
                listOfNotNull(
                    s.cameBack(clock12(it.end, x.ar)),
                    cutPlaces(it).ifBlank { null },
                    if (it.startExact) null else x.startEstimated,
                ).joinToString(" · "),
                12.sp, color = T.dim, maxLines = 2
            )
        }
        Num(
            s.minShort(it.minutes), 13.sp, FontWeight.SemiBold
        )
    }
}
