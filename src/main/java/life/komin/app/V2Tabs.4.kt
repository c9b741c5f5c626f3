package life.komin.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun applianceDetailContent(
    appliance: Appliance,
    learning: Boolean,
    strings: S2,
    harder: Boolean,
    cardScope: ColumnScope,
) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // The label takes the warning ink when harder, like the usual-share label below.
        Txt(strings.itsState, 13.sp, weight = FontWeight.Medium, color = if (harder) V2.cutInk else T.dim)
        Txt(
            when {
                harder -> strings.stateHarder
                learning -> strings.stateLearning
                else -> strings.stateOk
            },
            size = 24.sp,
            weight = FontWeight.Bold,
        )
        Txt(
            when {
                // Learning is checked first here, unlike the headline, so while learning the days
                // left are shown even when the appliance is also harder.
                learning -> strings.learningDays(appliance.learningDaysLeft)
                // Only the starts_often reason gets its own explanation; any other reason falls
                // back to the general one.
                harder && appliance.reason == "starts_often" -> strings.startsOftenWhy
                harder -> strings.harderWhy
                else -> strings.okWhy
            },
            size = 14.sp, lineHeight = 22.sp,
        )
    }

    // While still learning there is no usual share to compare against.
    if (appliance.dutyNow != null && appliance.dutyUsual != null && !learning) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row {
                Txt(strings.thisWeek, 13.sp, weight = FontWeight.Medium, modifier = Modifier.weight(1f))
                // The share is a fraction and toInt truncates, so 0.456 shows as 45%, not 46%.
                Num("${(appliance.dutyNow * 100).toInt()}%", 13.sp)
            }
            Bar(
                fraction = appliance.dutyNow.toFloat(),
                color = T.fg,
                height = 12.dp,
                track = T.fg.copy(alpha = 0.15f),
            )
            Row {
                Txt(strings.itsUsual, 13.sp, color = if (harder) V2.cutInk else T.dim, modifier = Modifier.weight(1f))
                Num("${(appliance.dutyUsual * 100).toInt()}%", 13.sp)
            }
            // The usual share is drawn fainter than this week's.
            Bar(
                fraction = appliance.dutyUsual.toFloat(),
                color = T.fg.copy(alpha = 0.45f),
                height = 12.dp,
                track = T.fg.copy(alpha = 0.15f),
            )
        }
    }

}
