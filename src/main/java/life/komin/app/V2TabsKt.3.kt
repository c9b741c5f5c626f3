package life.komin.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Health overview: loads the appliance list from the cloud. When [deviceId] is given,
 * the matching appliance is shown in its own card above the list.
 */
@Composable
fun HealthScreen(nav: Nav, deviceId: String? = null) {
    val strings = str()
    val localized = str2()
    var list by remember { mutableStateOf<List<Appliance>?>(null) }
    var err by remember { mutableStateOf<CloudException?>(null) }
    // Runs once when the screen enters composition. Only CloudException is caught; other failures
    // propagate.
    LaunchedEffect(Unit) {
        try { list = Api2.health() } catch (e: CloudException) { err = e }
    }
    // The appliance this screen was opened for, if it is in the loaded list.
    val target = deviceId?.let { id -> list?.firstOrNull { it.deviceId == id } }
    LazyColumn(
        modifier = Modifier.fillMaxSize(), contentPadding = v2Pad(),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // The error card appears only while no list has loaded.
        if (err != null && list == null) item { CloudError(err!!, { err = null; list = null }, strings.retry) }
        target?.let { a ->
            item {
                val anion = applianceAnion(a)
                AnionCard(
                    applianceName = anion.id.kindName(),
                    activeCount = anion.count,
                    enabled = true,
                    onToggle = { snack(localized.commandQueued) },
                )
            }
        }
        item { SectionLabel(nav.strings.healthTitle) }
        // Keys must be unique within a LazyColumn, so two appliances sharing a deviceId would
        // fail. A null list (still loading or failed) shows no rows.
        items(list ?: emptyList(), key = { it.deviceId }) { a ->
            SettingsRow(
                a.deviceId.kindName(), "",
                onClick = {
                    if (kindOf(a).isDryer) nav.go(Screen.Detail(a.deviceId))
                    else snack(nav.strings.purifiersExceptionLine)
                },
            )
        }
    }
}
