package life.komin.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalTime

/**
 * This order sets the column order, and each name must match a key in the day's times and its next
 * value.
 */
private val ANCHORS = listOf("fajr", "sunrise", "dhuhr", "asr", "maghrib", "isha")

/** Prayer schedules screen: today's times and the list of schedules. */
@Composable
fun SchedulesScreen(nav: Nav, say: (String) -> Unit) {
    val s = str()
    val l = str2()
    val day = rememberPrayerTimes()
    // With no remote data the list is empty and the empty message shows.
    val schedules = Store.remote?.schedules.orEmpty()
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = v2Pad(),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item {
            RootHead(l.timesTitle, l.timesSub)
        }
        // The times row is skipped while the day is null or has no times.
        if (day != null && day.times.isNotEmpty()) {
            item {
                // Equal-width columns so all six times + names line up in one row.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(22.dp))
                        .background(T.card)
                        .padding(horizontal = 6.dp, vertical = 10.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    ANCHORS.forEach { anchor ->
                        val isNext = anchor == day.next
                        Column(
                            Modifier
                                .weight(1f)
                                .clip(RoundedCornerShape(14.dp))
                                .background(if (isNext) T.ink else Color.Transparent)
                                .padding(horizontal = 0.dp, vertical = 8.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.spacedBy(2.dp),
                        ) {
                            Txt(l.prayer(anchor), 11.sp, color = if (isNext) T.onInk else T.fg, maxLines = 1)
                            Num(
                                day.times[anchor]?.let { t ->
                                    runCatching {
                                        // Keeps only the text before the first space, so "5:12 PM"
                                        // shows as "5:12" and a result without a space stays
                                        // whole. If the time does not parse, the raw string is
                                        // shown instead, and a missing anchor shows a dash.
                                        clock12(LocalTime.parse(t), s.ar).substringBefore(' ')
                                    }.getOrDefault(t)
                                } ?: "—",
                                12.sp, FontWeight.SemiBold,
                                color = if (isNext) T.onInk else T.fg,
                            )
                        }
                    }
                }
            }
        }
        item {
            ListCard {
                if (schedules.isEmpty()) Txt(l.noTimes, 13.sp, color = T.dim, modifier = Modifier.padding(16.dp))
                schedules.forEachIndexed { i, sc ->
                    if (i > 0) Sep()
                    ScheduleRow(sc, say)
                }
            }
        }
        item { NewScheduleCard(day, say) }
    }
}
