/*
 * Compose screens for the home hub and for scenes, reading shared data from Store.remote and
 * Store.home. HubScreen shows the first hub's status card, or a linking card when there is no hub,
 * and adds an offline-preview switch that only changes colours and text on this screen.
 * ScenesScreen lays out scenes two per row with a trailing "new scene" tile, keeps the selected
 * scene and unsaved per-device choices in local state, and saves each choice through Store.act as
 * soon as it is made. The run button uses the same edited-or-stored device map to decide between
 * running the scene and opening its editor.
 */
package life.komin.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.rememberCoroutineScope
import java.time.Duration
import java.time.OffsetDateTime
import kotlinx.coroutines.launch

/** شاشة جهاز المنزل */
@Composable
fun HubScreen(nav: Nav, say: (String) -> Unit) {
    val str = str()
    val s = str2()
    val r = Store.remote
    // Only the first hub is shown; a null remote or an empty hubs list both lead to the linking
    // card.
    val hub = r?.hubs?.firstOrNull()
    val online = Store.hubOnline
    // Local UI state only: the shown code never sends it anywhere, and it resets when the screen
    // leaves composition.
    var offline by remember { mutableStateOf(false) }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = v2Pad(), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        item { BackHead(s.homeServer, null, onBack = { nav.back() }) }
        if (hub == null) {
            item { LinkHubCard(say) }
        } else item {
            // بطاقة الحالة: لون مختلف في وضع التجربة دون اتصال
            val fg = if (offline) T.onAccent else T.onSpot
            Column(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(26.dp))
                    .background(if (offline) T.accent else T.spot).padding(18.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    Box(Modifier.size(48.dp).clip(RoundedCornerShape(16.dp)).background(fg.copy(alpha = .12f)),
                        contentAlignment = Alignment.Center) { Icon(DevIc.monitor, null, Modifier.size(24.dp), fg) }
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        // A blank name or the literal "PC" falls back to the generic home-computer
                        // label.
                        val name = hub.name.takeIf { it.isNotBlank() && it != "PC" }
                        Txt(name ?: s.homeComputer, 16.sp, FontWeight.SemiBold, fg, maxLines = 1)
                        // Joins the non-blank parts: version "1.2" and platform "linux" give "v1.2
                        // · linux"; if both are blank, meta is empty and the line below is
                        // skipped.
                        val meta = listOfNotNull(hub.version.takeIf { it.isNotBlank() }?.let { "v$it" }, hub.platform.takeIf { it.isNotBlank() }).joinToString(" · ")
                        if (meta.isNotBlank()) Num(meta, 12.sp, color = fg.copy(alpha = .8f))
                    }
                }
                // The offline preview takes priority over the real online flag.
                Txt(if (offline) s.offlineHead else if (online) s.connected else s.notConnected, 22.sp, FontWeight.Bold, fg, lineHeight = 30.sp)
                // Age is measured against the server's own time, not the phone clock, and clamped
                // at zero. For example, lastSeen 10:00:00Z and serverTime 10:02:30Z give 150. Any
                // parse failure yields null, which is shown as "—". r is non-null here because hub
                // came from it.
                val ageS = runCatching {
                    Duration.between(OffsetDateTime.parse(hub.lastSeen), OffsetDateTime.parse(r!!.serverTime)).seconds.coerceAtLeast(0)
                }.getOrNull()
                // The sync line also reports how many strips and devices Store.home currently
                // holds.
                Txt(
                    if (offline) s.offlineSub
                    else s.lastSync((ageS?.let { s.ago(it) } ?: "—"), Store.home.strips.size, Store.home.devices.size),
                    14.sp, color = fg.copy(alpha = .9f), lineHeight = 22.sp
                )
            }
        }
        // تجربة دون اتصال 
        item {
            ListCard(cornerRadius = 22.dp) {
                SwitchRow(s.tryOffline, s.tryOfflineSub, checked = offline, onCheckedChange = { offline = it })
            }
        }
        // يبقى يعمل — يتوقف — صورته الواقعية 
        item { BulletCard(s.keepsWorking, s.keeps, good = true) }
        item { BulletCard(s.waitsNet, s.waits, good = false) }
        item {
            ListCard(cornerRadius = 22.dp) {
                LinkRow2(str.homeHub, str.server, Ic.gear, T.ground, V2.body, onClick = { nav.go(Route.ServerSettings) })
            }
        }
    }
}

/** No hub yet: what linking does, and the button that finds the hub on this Wi‑Fi and links it (LinkHubJob). */
@Composable
private fun LinkHubCard(say: (String) -> Unit) {
    val s = str()
    // The same state holder is passed into LinkHubJob, so the button stays disabled until busy is
    // set back to false.
    val busy = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    Card2 {
        Txt(s.linkHubTitle, 16.sp, FontWeight.SemiBold)
        Txt(s.linkHubBody, 13.sp, color = V2.body, lineHeight = 20.sp)
        // busy is set before launching so the button disables on this tap rather than after the
        // job starts.
        InkButton(s.linkHub, { busy.value = true; scope.launch(block = LinkHubJob(say, s, busy)) }, enabled = !busy.value)
    }
}

/**
 * Renders one row per line, each preceded by a separator, including the first, which separates it
 * from the title. good picks the check icon and tint; otherwise the clock icon with muted colours
 * is used.
 */
@Composable
private fun BulletCard(title: String, lines: List<String>, good: Boolean) {
    ListCard {
        Txt(title, 15.sp, FontWeight.SemiBold, modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 14.dp, bottom = 6.dp))
        for (l in lines) {
            Sep()
            Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 11.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.size(26.dp).clip(CircleShape).background(if (good) T.chargeTint else T.ground), contentAlignment = Alignment.Center) {
                    Icon(if (good) DevIc.check else DevIc.clock, null, Modifier.size(14.dp), if (good) T.chargeInk else T.dim)
                }
                Txt(l, 14.sp, color = if (good) T.fg else V2.body)
            }
        }
    }
}

/* ألوان شرائح المشاهد: خلفية وحبر */
internal val SCENE_TINTS get() = listOf(
    T.accentTint to T.accentInk,
    T.screenTint to T.screenInk,
    T.kitchenTint to T.kitchenInk,
    T.chargeTint to T.chargeInk,
)

/** المشاهد: شريحة لكل مشهد مع عدد أجهزته — تحديد ثم «شغّل دلوقتي» */
@Composable
fun ScenesScreen(nav: Nav, say: (String) -> Unit) {
    val str = str()
    val s = str2()
    val home = Store.home
    val r = Store.remote
    val scenes = r?.scenes ?: emptyList()
    // Seeded only on first composition. If scenes arrive later, active stays null and cur falls
    // back to the first scene.
    var active by remember { mutableStateOf(scenes.firstOrNull()?.id) }
    // Also falls back to the first scene when the remembered id no longer exists in the list.
    val cur = scenes.firstOrNull { it.id == active } ?: scenes.firstOrNull()
    // Local overrides keyed by scene id, each a deviceId-to-choice map. Once a scene is edited,
    // its entry here wins over the scene's stored actions for display, counting and running.
    val editor = remember { mutableStateMapOf<String, Map<String, Boolean?>>() }
    Column(Modifier.fillMaxSize()) {
        LazyColumn(Modifier.weight(1f), contentPadding = v2Pad(24.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            item {
                BackHead(s.scenes, s.scenesSub, onBack = { nav.back() })
            }
            // The trailing null becomes the new-scene tile. For example, three scenes plus null
            // chunk into two full rows, while two scenes plus null leave a last row of one, padded
            // by the Spacer below.
            val all = scenes + listOf(null) // null = «مشهد جديد»
            items(all.chunked(2)) { row ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // The new-scene tile opens the editor with no scene.
                for (sc in row) if (sc == null) ListCard(
                    Modifier.weight(1f).clickable { openSceneEdit(nav, null) }
                ) {
                    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Icon(Ic.plus, null, Modifier.size(18.dp), T.dim)
                        Txt(str.newScene, 14.sp, FontWeight.Medium, T.dim)
                    }
                } else {
                    val sel = sc.id == cur?.id
                    // Tints cycle by the scene's position in the list: with four tints, position 5
                    // takes tint 1.
                    val (tint, ink) = SCENE_TINTS[scenes.indexOf(sc) % SCENE_TINTS.size]
                    Column(
                        Modifier.weight(1f).clip(RoundedCornerShape(20.dp))
                            .background(if (sel) tint else T.card)
                            .combinedClickable(onLongClick = { openSceneEdit(nav, sc) }) { active = sc.id }
                            .padding(14.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        Box(
                            Modifier.size(34.dp).clip(RoundedCornerShape(12.dp)).background(if (sel) ink else T.ground),
                            contentAlignment = Alignment.Center
                        ) { Icon(DevIc.bolt, null, Modifier.size(17.dp), if (sel) T.onAccent else T.dim) }
                        Txt(str.sceneTitle(sc.key, sc.name), 14.sp, FontWeight.SemiBold)
                        // Counts from the editor override when one exists, so the tile updates
                        // immediately after an edit.
                        Txt(sceneCount(sc, editor[sc.id]), 12.sp, color = T.dim)
                    }
                }
                if (row.size == 1) Spacer(Modifier.weight(1f))
            }
        }
            // تحرير المشهد المختار: أي أجهزة وأي قيمة — بيتنفذ لما تقول «شغّل»
            if (cur != null) {
                // If actions repeat a deviceId, associate keeps the last entry.
                val sel = editor[cur.id] ?: cur.actions.associate { it.deviceId to it.on }
                item {
                    Column(
                        Modifier.fillMaxWidth().clip(RoundedCornerShape(24.dp))
                            .background(T.card).padding(16.dp, 16.dp, 16.dp, 6.dp)
                    ) {
                        Txt(if (str.ar) "وضع ${str.sceneTitle(cur.key, cur.name)} بيعمل إيه" else "What ${str.sceneTitle(cur.key, cur.name)} does", 15.sp, FontWeight.SemiBold, modifier = Modifier.padding(bottom = 6.dp))
                        // Lists every home device, not just those in the scene; devices missing
                        // from sel show as Leave because sel[d.id] is null.
                        for (d in home.devices) {
                            Sep()
                            Row(Modifier.fillMaxWidth().heightIn(min = 52.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                                Txt(deviceChipName(d), 14.sp, modifier = Modifier.weight(1f), maxLines = 1)
                                SceneChoice(sel[d.id]) { v ->
                                    val next = sel.toMutableMap().apply { if (v == null) remove(d.id) else put(d.id, v) }
                                    // The editor is updated before saving so the row and the tile
                                    // count reflect the choice without waiting for Store.act.
                                    editor[cur.id] = next
                                    Store.act(say) { sceneSaveAction(cur, next) }
                                }
                            }
                        }
                        // Shown in place of rows when the home has no devices at all.
                        if (home.devices.isEmpty()) Txt(str.sceneHint, 13.sp, color = T.dim, modifier = Modifier.padding(vertical = 10.dp))
                    }
                }
                item {
                    Row(
                        Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).background(T.accentTint).padding(horizontal = 14.dp, vertical = 12.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(Ic.mic, null, Modifier.size(18.dp), T.accentInk)
                        // Voice hint built from the same scene title as the header.
                        Txt(if (str.ar) "قول: \"يا كومِن، ${str.sceneTitle(cur.key, cur.name)}\" وهيتنفّذ" else "Say: \"Komin, ${str.sceneTitle(cur.key, cur.name)}\" and it runs", 13.sp, color = T.accentInk, lineHeight = 20.sp)
                    }
                }
            }
        }
        if (cur != null) BottomAction {
            InkButton(if (str.ar) "شغّل ${str.sceneTitle(cur.key, cur.name)} دلوقتي" else "Run ${str.sceneTitle(cur.key, cur.name)} now", {
                // Recomputed here because the click runs outside the list scope; it gives the same
                // map as the editor section.
                val sel = editor[cur.id] ?: cur.actions.associate { it.deviceId to it.on }
                // An empty map, whether edited down to nothing or with no stored actions, opens
                // the scene editor with a message instead of running.
                if (sel.isEmpty()) { say(str.sceneEmpty); nav.go(Route.SceneEdit(cur.id)) } // مشهد فاضي: افتح محرّره بدل ماشي ساكت
                else Store.act(say, str.sceneRan(str.sceneTitle(cur.key, cur.name))) { sceneRunAction(cur) }
            })
        }
    }
}

/** عدد أجهزة المشهد كنص قصير */
@Composable
internal fun sceneCount(sc: Scene, edit: Map<String, *>?): String {
    // An editor map, even an empty one, takes precedence over the stored actions, so editing every
    // device to Leave shows the empty label.
    val n = edit?.size ?: sc.actions.size
    val ar = str().ar
    // Arabic has separate forms for one and two devices; English uses "$n devices" for every n of
    // 1 or more.
    return if (n == 0) str().sceneEmptyShort
    else if (ar) when (n) {
        1 -> "جهاز واحد"
        2 -> "جهازين"
        else -> "$n أجهزة"
    }
    else "$n devices"
}

/** مربع الحالات الثلاث: شغّل/اطفي/سيبه لكل جهاز داخل المشهد */
@Composable
private fun SceneChoice(value: Boolean?, onChange: (Boolean?) -> Unit) {
    val str = str()
    Row(
        Modifier.clip(RoundedCornerShape(18.dp)).background(T.ground).padding(3.dp)
    ) {
        // Three cells in fixed order map to true, false and null; null means the device is left
        // unchanged.
        val cells = listOf(true to (if (str.ar) "شغّل" else "On"), false to (if (str.ar) "اطفي" else "Off"), null to (if (str.ar) "سيبه" else "Leave"))
        for ((v, label) in cells) {
            // A null value selects the Leave cell, since null == null.
            val selected = v == value
            val bg = if (!selected) Color.Transparent else when (v) {
                true -> T.accent
                false -> T.ink
                else -> T.card
            }
            val fg = if (!selected) T.dim else when (v) {
                true -> T.onAccent
                false -> T.onInk
                else -> T.fg
            }
            Box(
                Modifier.height(34.dp).widthIn(min = 50.dp).clip(RoundedCornerShape(15.dp))
                    .background(bg).clickable(role = Role.RadioButton) { onChange(v) }.padding(horizontal = 10.dp),
                contentAlignment = Alignment.Center
            ) { Txt(label, 12.sp, FontWeight.Medium, color = fg) }
        }
    }
}
