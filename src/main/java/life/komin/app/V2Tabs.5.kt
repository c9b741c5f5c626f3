package life.komin.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

fun LazyListScope.applianceDetailDutyChart(appliance: Appliance) {
    item {
        val s = str2()
        Card2 {
            Txt(s.dutyChart, size = 15.sp, weight = FontWeight.SemiBold)
            // Without a stored usual duty, 0.5 is assumed. The red threshold is then 0.5 × 1.15 =
            // 0.575.
            val usual = appliance.dutyUsual ?: 0.5
            Row(
                Modifier.fillMaxWidth().height(110.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Bottom,
            ) {
                // Bars run left to right in list order, under the two end labels below. A null or
                // tiny duty still gets a 3% sliver, and values above 1.0 are capped at full
                // height. For example, 0.01 shows at 0.03.
                appliance.days.forEach { (_, duty) ->
                    val frac = (duty ?: 0.0).coerceIn(0.03, 1.0).toFloat()
                    // Days without data are muted; days above 115% of the usual duty are red.
                    Box(
                        Modifier.weight(1f).fillMaxHeight(frac).clip(RoundedCornerShape(6.dp))
                            .background(
                                when {
                                    // Null is tested first so `duty` is smart-cast to non-null in
                                    // the comparison below. Moving this branch later would not
                                    // compile.
                                    duty == null -> T.ground
                                    duty > usual * 1.15 -> V2.red
                                    else -> T.line2
                                }
                            )
                    )
                }
            }
            Row(Modifier.fillMaxWidth()) {
                Txt(s.twoWeeksAgo, size = 11.sp, color = T.dim, modifier = Modifier.weight(1f))
                Txt(s.today, size = 11.sp, color = T.dim)
            }
        }
    }
}

fun LazyListScope.applianceDetailTips(appliance: Appliance) {
    item {
        val s = str2()
        Card2(spacing = 4.dp) {
            Txt(s.tryFirst, size = 15.sp, weight = FontWeight.SemiBold, modifier = Modifier.padding(bottom = 6.dp))
            // The tip list depends only on the appliance type.
            s.tips(appliance.type).forEachIndexed { i, tip ->
                Row(
                    Modifier.padding(vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    Box(
                        Modifier.size(24.dp).clip(CircleShape).background(T.ground),
                        contentAlignment = Alignment.Center
                    ) {
                        // The index is zero-based, so the badges read 1, 2, 3 and so on.
                        Num("${i + 1}", size = 12.sp, weight = FontWeight.SemiBold)
                    }
                    Txt(tip, size = 14.sp, lineHeight = 22.sp)
                }
            }
            Txt(
                s.estimateNote, size = 12.sp, color = T.dim,
                modifier = Modifier.padding(top = 6.dp), lineHeight = 18.sp
            )
        }
    }
}
