package life.komin.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private fun powerScreenItems(
    day: PowerDay?,
    it: S2,
    periodIdx: MutableIntState,
    error: MutableState<CloudException?>,
    nav: Nav,
    weekDays: MutableState<List<VoltDay>?>,
    thrOn: Int,
    power: Int,
    outages: MutableState<Outages?>,
    lazyListScope: LazyListScope,
) {
        lazyListScope.item { RootHead(it.powerTitle, it.powerSub) }
        lazyListScope.item {
            Seg2(it.periods, periodIdx.intValue, { periodIdx.intValue = it }, color = T.line)
        }
        val e = error.value
        // A plan-related error shows only the empty state and returns, so no chart, tiles, outage
        // list or links are added below the selector.
        if (e != null && Api2.needsPlan(e) != null) { lazyListScope.item { ResourceEmptyState(it.nat, nav, it) }; return }
        // Each row is (time or date, average, min). 0 uses the day's buckets, 1 the day's week,
        // and any other index uses weekDays.
        val sum = when (periodIdx.intValue) {
            // Without avg, the midpoint of min and max is used: min 200, max 230 gives 215.0.
            0 -> (day?.buckets.orEmpty()).map { Triple(it.at, (it.avg ?: (it.min + it.max) / 2.0), it.min) }
            1 -> (day?.week.orEmpty()).map { Triple(it.date, it.summary.avg, it.summary.min) }
            else -> (weekDays.value.orEmpty()).map { Triple(it.date, it.summary.avg, it.summary.min) }
        }
        lazyListScope.item {
            Card2 {
            powerScreenCardContent(it, day, e, sum, thrOn, power, periodIdx, this)
        }
        }
        lazyListScope.item {
        // Summary tiles.
        val vals = sum.mapNotNull { it.third }
        // Period 0 passes per-bucket below-threshold flags to runs, and the tile reads as times;
        // other periods count days whose min is below thrOn.
        val runs = if (periodIdx.intValue == 0) {
            // A missing min counts as 999.0, so it is below the threshold only when thrOn exceeds
            // 999.
            val below = sum.map { (it.third ?: 999.0) < thrOn }
            runs(below)
        } else sum.count { (it.third ?: 999.0) < thrOn }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            StatTile(
                it.droppedUnder(thrOn),
                if (periodIdx.intValue == 0) it.times(runs) else it.days(runs),
                modifier = Modifier.weight(1f),
                subline = vals.minOrNull()?.let { m -> it.lowest(m.toInt()) },
                numColor = if (runs > 0) V2.cutInk else T.dim,
                big = true,
            )
            val out = outages.value
            StatTile(
                it.powerCut,
                out?.let { o -> it.times(o.count) } ?: "—",
                modifier = Modifier.weight(1f),
                subline = out?.takeIf { it.count > 0 }?.let { o -> it.totalTime(it.duration(o.totalMinutes)) },
                big = true,
            )
        }
        }
        lazyListScope.item {
        // Recent outages, at most 20 rows.
        ListCard {
            Txt(it.lastCuts, 15.sp, FontWeight.SemiBold, modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 14.dp, bottom = 6.dp))
            val list = outages.value?.list.orEmpty()
            if (list.isEmpty()) {
                // A null outages value means loading; a loaded but empty list shows the no-cuts
                // text.
                Sep(); Txt(if (outages.value == null) it.loading else it.noCuts, 13.sp, color = T.dim,
                    modifier = Modifier.padding(16.dp))
            }
            list.take(20).forEach { e ->
                Sep(); CutRow2(e)
            }
        }
        }
    lazyListScope.item {
        // Links to the health screen and the monthly report.
        ListCard(bottom = 22.dp) {
            LinkRow2(it.appHealth, null, DevIc.heart, T.dangerTint, V2.cutInk) { nav.go(Route.Health) }
            Sep()
            LinkRow2(it.monthReport, null, Ic.trend, T.chargeTint, T.chargeInk) { nav.go(Route.Report) }
        }
    }

}
