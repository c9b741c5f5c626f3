package life.komin.app

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Used here, declared in other parts of this file:
//   @Composable fun ColumnScope.applianceDetailLambda1_0(appliance: Appliance, z: Boolean, s: S2, z1: Boolean)
//   @Composable fun LazyItemScope.applianceDetailLambda2(appliance: Appliance)
//   @Composable fun LazyItemScope.applianceDetailLambda3(appliance: Appliance)

// ── health ───────────────────────────────────────────────────────────────────

@Composable
private fun healthState(a: Appliance): Pair<String, Color> {
    val s = str2()
    // Any status other than the two named ones, unknown values included, is reported as ok.
    return when (a.status) {
        "working_harder" -> s.stateHarder to T.danger
        "learning" -> s.stateLearning to T.dim
        else -> s.stateOk to V2.ok
    }
}

private fun LazyListScope.applianceDetail(a: Appliance, nav: Nav) {
    item {
        val s = str(); val s2 = str2()
        val outlet = Store.home.device(a.deviceId)
        val strip = outlet?.let { Store.home.strip(it.stripId) }
        // A blank name falls back to the type's label in the current language.
        val name = a.name.ifBlank { a.type.label(s.ar) }
        // The strip is only looked up when the device exists
        val sub = strip?.let { s2.stripOutlet(stripTitle(it), outlet!!.outlet) } ?: a.room
        BackHead(name, sub, { nav.back() })
    }
    item {
        val s2 = str2()
        val learning = a.status == "learning"; val alert = a.status == "working_harder"
        // Only "working_harder" tints the card with the danger color.
        Card2(bg = if (alert) T.dangerTint else T.card,
            radius = 26.dp, pad = 18.dp, pb = 14.dp) {
            applianceDetailLambda1_0(a, learning, s2, alert)
        }
    }
    // With no days the block is left out entirely, so the list has only three items.
    if (a.days.isNotEmpty()) item { applianceDetailLambda2(a) }
    item { applianceDetailLambda3(a) }
}
