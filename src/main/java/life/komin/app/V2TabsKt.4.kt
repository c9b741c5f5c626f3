package life.komin.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Icon
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Lazy-list body of the health screen: the detail of the selected appliance, or the header
// followed by the plan notice, the error, loading or empty state, or one row per appliance.
private fun LazyListScope.healthScreenItems(
    appliance: Appliance?,
    nav: Nav,
    errorState: MutableState<CloudException?>,
    appliancesState: MutableState<List<Appliance>?>,
    s: S2,
    str: Str,
) {
    val error = errorState.value
    val appliances = appliancesState.value
    if (appliance != null) {
        applianceDetail(appliance, nav)
    } else {
        item {
            BackHead(s.appHealth, null, onBack = { nav.back() })
        }
        // The plan check has to come before the generic error branch. Otherwise a plan error would
        // show its raw message instead of the NotInPlan notice.
        if (error != null && Api2.needsPlan(error) != null) {
            item { NotInPlan(nav) }
        } else if (error != null) {
            item {
                Card2 {
                    Txt(
                        error.message ?: str.somethingWrong,
                        13.sp,
                        color = T.dim
                    )
                }
            }
        } else if (appliances == null) {
            // A null list means the appliances have not loaded yet. An empty list means they
            // loaded and there are none, so it gets its own message below.
            item {
                Card2 { Txt(s.loading, 13.sp, color = T.dim) }
            }
        } else if (appliances.isEmpty()) {
            item {
                Card2 {
                    Txt(s.noAppliances, 13.sp, color = T.dim, lineHeight = 20.sp)
                }
            }
        } else {
            item {
                ListCard {
                    appliances.forEachIndexed { i, a ->
                        if (i > 0) Sep()
                        val (h, d) = healthState(a)
                        // The click lambda is keyed on nav and the appliance, so it is rebuilt
                        // only when either of them changes.
                        val open = remember(nav, a) {
                            { nav.healthOpen(a.key) }
                        }
                        Row(
                            Modifier.fillMaxWidth().clickable(
                                role = Role.Button,
                                onClick = open
                            ).padding(14.dp),
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            KindTile(a.type)
                            Column(
                                Modifier.weight(1f),
                                verticalArrangement = Arrangement.spacedBy(2.dp)
                            ) {
                                // A blank name falls back to the type label.
                                Txt(a.name.ifBlank { a.type.label(str.ar) }, fontWeight = FontWeight.SemiBold, fontSize = 15.sp, maxLines = 1)
                                // listOfNotNull drops a null health text or room, so the separator
                                // appears only when both are present.
                                Txt(
                                    listOfNotNull(h, a.room).joinToString(" \u00b7 "),
                                    12.sp,
                                    color = d,
                                    maxLines = 1
                                )
                            }
                            Icon(Ic.forward, null, Modifier.size(18.dp), V2.hint)
                        }
                    }
                }
            }
        }
    }
}
