package life.komin.app

import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import java.time.LocalDate

@Composable
fun PowerScreen(nav: Nav) {
    val s = str2()
    val context = LocalContext.current
    // 0 today · 1 last week · 2 last month — the default is a week.
    val tabState = remember { mutableIntStateOf(1) }
    val dayState = remember { mutableStateOf<PowerDay?>(null) }
    val monthState = remember { mutableStateOf<List<VoltDay>?>(null) }
    val errState = remember { mutableStateOf<CloudException?>(null) }
    // Interruptions are loaded for the window the current tab asks for.
    val cutsState = remember { mutableStateOf<Outages?>(null) }

    // Load the day's power data. The monthly voltage series is fetched only when the
    // month tab is shown (see the interruptions effect).
    LaunchedEffect(Unit) {
        try {
            // Runs once per entry into composition. A failure keeps day null and records the error
            // for the header block.
            dayState.value = Api2.power()
        } catch (e: CloudException) {
            errState.value = e
        }
    }

    val tab by tabState
    // The interruption feed for the selected window.
    LaunchedEffect(tab) {
        // Cleared first so the previous window's interruptions aren't shown under the new tab
        // while this one loads.
        cutsState.value = null
        try {
            val days = when (tab) {
                0 -> 1
                1 -> 7
                else -> 30
            }
            cutsState.value = Api2.outages(days)
        } catch (e: CloudException) {
            // The interruptions stay unloaded.
        }
        // The monthly voltage chart stitches the last four weekly snapshots together,
        // so it's only paid for when it's shown.
        if (tab == 2 && monthState.value == null && errState.value == null) {
            val all = mutableListOf<VoltDay>()
            // Days back from today, oldest first. LocalDate.toString gives the ISO form, e.g. 2 ->
            // "yyyy-MM-dd" of that date.
            for (d in listOf(21L, 14L, 7L, 0L)) {
                try {
                    all += Api2.power(LocalDate.now().minusDays(d).toString()).week
                } catch (e: CloudException) {
                    // One missing week mustn't lose the others.
                }
            }
            // Overlapping snapshots repeat dates, and distinctBy keeps the first one met, from the
            // oldest snapshot. The result is sorted by date, and takeLast(30) keeps the newest 30
            // days. If each week holds 7 days, four give at most 28 dates, under the cap.
            monthState.value = all.distinctBy { it.date }.sortedBy { it.date }.takeLast(30)
        }
    }

    val day = dayState.value
    val low = day?.low ?: 200
    val high = day?.high ?: 240
    val outages by cutsState

    Column(Modifier.fillMaxSize(), Arrangement.Top, Alignment.Start) {
        LazyColumn(
            Modifier.weight(1f),
            contentPadding = v2Pad(24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            if (day == null) {
                item {
                    // A failed day load replaces the spinner with the error and a way back to
                    // sign-in.
                    if (errState.value == null) LoadingBlock(s.loadingConsumer)
                    else Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
                        ErrorBlock(s.errorConnect)
                        InkButton(s.reauthenticate, { nav.needsAuth = true })
                    }
                }
            } else {
                // The three snapshot hats on top, the chart for the selected period below,
                // then the day's figures and the alerts.
                item {
                    V2Eyebrow(s.powerQualityEyebrow) {
                        Text(s.asOf(day.updated), style = MaterialTheme.typography.labelSmall, color = V2Ink3)
                    }
                }
                item {
                    GoldenRatio(
                        top = { MeterHat(s.outVoltage, tween(900)) { V2VoltageMeterCenter(s.outVoltage, day.average, low, high) } },
                        bottom = { MeterHat(s.outVoltage, tween(850)) { V2VoltageMeterCenter(s.outVoltage, day.average, low, high) } },
                        right = { MeterHat(s.serviceLabel, tween(800)) { V2ServiceMeter(day.front, day.back, 50.0) } },
                    )
                }
                item { PowerTabBar(tabState) }

                when (tab) {
                    0 -> item {
                        PowerChart(
                            Api2.hoursOf(day),
                            s.dayChartTitle,
                            s.dayChartNote,
                            { l, x -> s.asOf("${l.time}") },
                        )
                    }
                    1 -> item {
                        PowerDayBars(day, low, high)
                    }
                    else -> when (val m = monthState.value) {
                        null -> item {
                            // This renders nothing when an error is set.
                            if (errState.value == null) LoadingBlock(s.loadingConsumer)
                        }
                        else -> item {
                            PowerMonthChart(m, low, high)
                        }
                    }
                }

                item {
                    V2Card(Modifier.fillMaxWidth(), corner = 4f) {
                        Column(Modifier.padding(16.dp)) {
                            V2EyebrowB(s.todayValues)
                            V2Hr()
                            V2Row(s.lastMeasurement, day.updated)
                            day.totals.forEach { (k, v) -> V2Row(k, v) }
                            V2Row(s.singlePhase, val2(day.isSinglephase))
                            V2Row(s.currentUtility, day.provider)
                        }
                    }
                }
                item {
                    V2Paper(Modifier.fillMaxWidth(), corner = 6f) {
                        Column(Modifier.padding(18.dp)) {
                            V2EyebrowB(s.percentageQuality)
                            V2Hr()
                            Row(Modifier.padding(vertical = 10.dp)) {
                                V2Stat(
                                    s.quality247,
                                    "%.2f%%".format(day.averageWeekly),
                                    Modifier.weight(1f),
                                    V2QualityColor(day.averageWeekly.toLong()),
                                )
                                V2StatRule()
                                V2Stat(
                                    s.qualityDaily,
                                    "%.2f%%".format(day.averageDaily),
                                    Modifier.weight(1f),
                                    V2QualityColor(day.averageDaily.toLong()),
                                )
                            }
                            outages?.let {
                                V2Hr()
                                Row(Modifier.padding(top = 10.dp, bottom = 2.dp)) {
                                    InterruptionSummary(it)
                                }
                            }
                        }
                    }
                }
                item {
                    Text(day.alert, style = MaterialTheme.typography.bodySmall, color = V2Ink3)
                }
                // Interruptions for the period the tab you're on asks about.
                item {
                    when (val o = outages) {
                        null -> Text(s.cutsLoading, style = MaterialTheme.typography.bodySmall, color = V2Ink3)
                        else -> Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                            FlowingList(o, extractKeys = null, onMore = null, empty = null) {
                                cell -> V2OutageCell(cell, o.averageHours, s.hoursSuffix, s.total)
                            }
                        }
                    }
                }
            }
        }

        // The PDF is offered once either source has loaded, so buildComplaint can receive a null
        // day or null outages.
        if (day != null || outages != null) {
            BottomAction {
                InkButton(
                    s.complaintPdf,
                    {
                        livePdf(
                            context,
                            s.complaintPdf.lowercase().replace(" ", "-"),
                            buildComplaint(day, outages, s),
                        )
                    },
                    icon = DevIc.download,
                )
            }
        }
    }
}
