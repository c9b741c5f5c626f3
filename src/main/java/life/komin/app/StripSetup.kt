/*
 * Runs a multi-step Compose flow for adding a power strip: the user picks a strip the hub reports,
 * chooses or creates a room and a name, then opens the placed strip. A remembered integer `step`
 * picks both the list content and the bottom button. Steps 10 to 12 form a side branch that sends
 * Wi-Fi credentials to a fresh strip through StripProvisioner and then returns to the pick step.
 * While the pick step shows, Store is refreshed every three seconds, and a MAC missing from the
 * set captured on entry is preselected. Placing calls Store.placeStrip, optionally renameStrip,
 * and records the strip id so the final button can navigate to it.
 */
package life.komin.app

import android.Manifest
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/**
 * Add a strip: pick one the hub has found (or first put a brand new one on
 * the Wi-Fi), choose its room and name, then open it.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun NewStripScreen(
    nav: Nav, say: (String) -> Unit,
) {
    // `ar` chooses between the inline Arabic and English literals used throughout the screen.
    val str = str()
    val ar = str.ar
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remembered so one instance survives recomposition; both the permission callback and
    // putOnWifi use it.
    val provisioner = remember { StripProvisioner(context) }

    // 1 = pick a found strip, 2 = room and name, 3 = ready.
    // 10 = put the strip in setup mode, 11 = Wi-Fi name and password,
    // 12 = handing the network to the strip.
    var step by remember { mutableIntStateOf(1) }
    // MAC of the selected strip; while null the "That's it" button stays disabled and place()
    // returns without doing anything.
    var pick by remember { mutableStateOf<String?>(null) }
    // Shown only on the Wi-Fi form (step 11); putOnWifi clears it at the start of each attempt.
    var error by remember { mutableStateOf<String?>(null) }

    var ssid by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // Progress text for step 12, rewritten by putOnWifi as it moves through its stages.
    var status by remember { mutableStateOf("") }
    // True while place() runs; it disables the Continue button and swaps its label, and is reset
    // in finally whether placement succeeds or fails.
    var busy by remember { mutableStateOf(false) }

    // Holds either an existing Room or a RoomType with no room yet; place() resolves it to a room
    // id and stops on anything else.
    var target by remember { mutableStateOf<Any?>(null) } // Room | RoomType
    var name by remember { mutableStateOf("") }
    // Set from the strip looked up by MAC after placement, possibly null, and read by the final
    // "Open the strip" button.
    var placedId by remember { mutableStateOf<String?>(null) }

    // MACs already known when the screen opened; a strip not among them is the new one.
    val knownBefore = remember { allKnownMacs() }
    // Read from Store on every recomposition; when remote is null it is an empty list, so the pick
    // list and auto-selection show nothing.
    val detected = Store.remote?.detected.orEmpty()
    val foundMacs = detected.map { it.mac }

    // Keyed on the MAC list, so it reruns whenever the hub reports a different set, and it never
    // overwrites an existing pick. The first strip not in knownBefore wins; failing that, a lone
    // strip is chosen. Example: known {A} and detected [A, B] picks B; known {A} and detected [A]
    // picks A through singleOrNull; known {A, C} and detected [A, C] picks nothing.
    LaunchedEffect(foundMacs) {
        if (pick != null) return@LaunchedEffect
        detected.firstOrNull { it.mac !in knownBefore }?.let { pick = it.mac }
            ?: detected.singleOrNull()?.let { pick = it.mac }
    }

    // The pick list waits for the hub to report the strip, so it polls while shown.
    LaunchedEffect(step == 1) { while (step == 1) { Store.refresh(); kotlinx.coroutines.delay(3000) } }

    // Whatever the answer, fill the Wi-Fi name from the phone's current network if it is still empty.
    val permissions = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) {
        // Runs when the permission dialog returns, whichever permissions were granted; a null SSID
        // leaves the field alone, and a name the user already typed is kept.
        val current = provisioner.currentSsid()
        if (current != null && ssid.isBlank()) ssid = current
    }

    // The Wi-Fi step needs location (and nearby Wi-Fi devices on Android 13+).
    LaunchedEffect(step) {
        // Keyed on step, so the request fires each time step becomes 11, including when a failed
        // putOnWifi sends the flow back there.
        if (step == 11) {
            val perms = buildList {
                add(Manifest.permission.ACCESS_FINE_LOCATION)
                // NEARBY_WIFI_DEVICES exists from API 33, so it is requested only there.
                if (Build.VERSION.SDK_INT >= 33)
                    add(Manifest.permission.NEARBY_WIFI_DEVICES)
            }
            permissions.launch(perms.toTypedArray())
        }
    }

    /** Hand the new strip the home Wi-Fi through its own access point. */
    fun putOnWifi() {
        // Checks run in order and stop at the first failure, leaving step at 11 with the error
        // shown: credentials first, then Android version, then server address.
        error = null
        // The button already requires a non-blank name and a password of at least 8 characters;
        // this adds validCredential on both values.
        if (!StripProvisioner.validCredential(ssid) ||
            !StripProvisioner.validCredential(password)
        ) {
            error = str.badCredential
            return
        }
        // API 29 is Android 10; below it the needsAndroid10 message is shown and nothing is sent.
        if (Build.VERSION.SDK_INT < 29) {
            error = str.needsAndroid10
            return
        }
        // Read once so the same address is both checked and passed to provision.
        val serverIp = Server.host
        if (!Server.configured || serverIp == "10.0.2.2") {
            error = str.needsRealServer
            return
        }

        // Set before the coroutine starts, so the progress card and the disabled button appear at
        // once.
        step = 12
        scope.launch {
            try {
                status = str.searchingStrip
                // Only the first access point found is used; an empty result becomes an exception
                // whose message ends up in error.
                val ap = provisioner.findStripAps().firstOrNull()
                    ?: throw IllegalStateException(str.noStripAp)

                // The fixed prefix is stripped so only the rest of the access-point name appears
                // in the status text.
                status = str.joiningStrip(ap.removePrefix("TONLY_TAP_"))
                // The Wi-Fi name is trimmed, but the password is sent exactly as typed.
                provisioner.provision(ap, serverIp, ssid.trim(), password)

                status = str.stripJoining
                // Returning to step 1 flips the polling effect's key back to true, so polling
                // restarts and waits for the hub to report the strip; its MAC is auto-picked if
                // nothing was picked before.
                step = 1
            } catch (e: Exception) {
                // Any failure goes back to the Wi-Fi form with the exception message, or the class
                // name when there is none.
                error = e.message ?: e.javaClass.simpleName
                step = 11
            }
        }
    }

    /** Place the picked strip in the chosen room, name it, then show it as ready. */
    fun place() {
        // Needs both a picked MAC and a target; with either missing the call does nothing and busy
        // stays false.
        val mac = pick ?: return
        val target = target ?: return
        busy = true
        scope.launch {
            try {
                // A RoomType is turned into a room id by Store.roomOfType; returning from launch
                // in the else branch still runs finally, so busy is cleared.
                val roomId = when (target) {
                    is Room -> target.id
                    is RoomType -> Store.roomOfType(target)
                    else -> return@launch
                }
                Store.placeStrip(mac, roomId)
                // The refresh comes before the lookup so Store.home reflects the placement and
                // stripOfMac can find the strip.
                Store.refresh()

                val ref = Store.home.stripOfMac(mac)
                // Renaming needs the strip's id, so it is skipped when the lookup fails or the
                // name is blank; a second refresh picks up the new name.
                if (ref != null && name.isNotBlank()) {
                    Store.renameStrip(ref.id, name); Store.refresh()
                }
                // May be null if the strip was not found; step 3 still shows, and the final button
                // then only goes home.
                placedId = ref?.id
                step = 3
            } catch (e: CloudException) {
                // Status 402 is treated as a plan limit: it raises Store.planPrompt and shows the
                // plan message. Other cloud errors show their own message. Either way step stays
                // at 2, so the user can retry.
                if (e.status == 402) {
                    Store.planPrompt = true
                    say(Store.planMessage(e))
                } else say(e.message ?: str.somethingWrong)
            } finally {
                busy = false
            }
        }
    }

    // The header and progress bar count three steps, and the whole Wi-Fi branch counts as step 1.
    val totalSteps = 3
    // Example: step 11 shows "Step 1 of 3"; step 3, or any value not listed, shows step 3.
    val visibleStep =
        when (step) {
            1, 10, 11, 12 -> 1
            2 -> 2
            else -> 3
        }

    Column(
        Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Weighted to take the remaining height, so BottomAction stays pinned below the list.
        LazyColumn(
            modifier = Modifier.weight(1f),
            contentPadding = v2Pad(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            item {
                BackHead(
                    if (ar) "مشترك جديد" else "New strip",
                    if (ar) "خطوة ${visibleStep} من $totalSteps" else "Step $visibleStep of $totalSteps",
                    {
                        // Back from steps 10 to 12 returns to the pick step instead of leaving the
                        // screen.
                        if (step in 10..12) step = 1 else nav.back()
                    }
                )
            }
            item {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Segment i is filled when i < visibleStep, so step 2 fills the first two of
                    // three bars.
                    for (i in 0 until totalSteps)
                        Box(
                            Modifier
                                .weight(1f)
                                .height(6.dp)
                                .clip(RoundedCornerShape(3.dp))
                                .background(if (i < visibleStep) T.accent else T.track)
                        )
                }
            }
            when (step) {
                1 -> {
                    item {
                        Column(
                            Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(26.dp))
                                .background(T.card)
                                .padding(horizontal = 18.dp, vertical = 28.dp),
                            verticalArrangement = Arrangement.spacedBy(18.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // pulse loops from 0.6 to 1 over 1800 ms and drives the halo behind
                            // the Wi-Fi icon.
                            val t = rememberInfiniteTransition(label = "ping")
                            val pulse by t.animateFloat(
                                0.6f,
                                1f,
                                infiniteRepeatable(tween(1800)),
                                label = "k"
                            )
                            Box(Modifier.size(140.dp), contentAlignment = Alignment.Center) {
                                // The halo grows with pulse while its alpha is 1.6 − pulse. At
                                // pulse 0.6 it is 84 dp, the inner circle's size, at alpha 1.0; at
                                // pulse 1 it is 140 dp at alpha 0.6.
                                Box(
                                    Modifier
                                        .size((140 * pulse).dp)
                                        .clip(CircleShape)
                                        .background(V2.barSoft.copy(alpha = 1.6f - pulse))
                                )
                                Box(
                                    Modifier
                                        .size(84.dp)
                                        .clip(
                                            CircleShape
                                        )
                                        .background(T.accent),
                                    contentAlignment = Alignment.Center
                                ) {
                                    Icon(
                                        Ic.wifi,
                                        null,
                                        Modifier.size(36.dp),
                                        tint = T.onAccent
                                    )
                                }
                            }
                            Txt(
                                if (ar) "بندوّر على المشترك في البيت" else "Looking for the strip at home",
                                18.sp,
                                FontWeight.SemiBold
                            )
                            Txt(
                                if (ar) "اتأكد إن الكمبيوتر اللي عليه كومِن هَب شغال، والمشترك موصّل في الكهربا."
                                else "Make sure the PC running Komin Hub is on, and the strip is plugged in.",
                                14.sp,
                                color = T.dim,
                                lineHeight = 22.sp
                            )
                        }
                    }
                    // The list appears only once the hub reports at least one strip.
                    if (detected.isNotEmpty()) {
                        item {
                            ListCard(cornerRadius = 22.dp) {
                                detected.forEachIndexed { i, strip ->
                                    if (i > 0) Sep()
                                    // Tapping a row sets pick; the row matching pick gets the
                                    // tinted background and the check badge.
                                    val on = pick == strip.mac
                                    Row(
                                        Modifier
                                            .fillMaxWidth()
                                            .background(if (on) T.accentTint else T.card)
                                            .clickable(role = Role.RadioButton) { pick = strip.mac }
                                            .padding(horizontal = 14.dp, vertical = 12.dp),
                                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        Tile(DevIc.strip, T.accentTint, T.accentInk)
                                        Column(Modifier.weight(1f)) {
                                            Txt(
                                                if (ar) "مشترك 4 مخارج" else "4-outlet strip",
                                                14.sp,
                                                FontWeight.SemiBold
                                            )
                                            // Shows stripId of the MAC together with the online or
                                            // offline label from the hub's report.
                                            Num(
                                                stripId(strip.mac) + " · " + if (strip.online) str.online else str.offline,
                                                12.sp,
                                                color = T.dim
                                            )
                                        }
                                        Box(
                                            Modifier
                                                .size(28.dp)
                                                .clip(CircleShape)
                                                .background(if (on) T.ink else Color.Transparent),
                                            contentAlignment = Alignment.Center
                                        ) {
                                            if (on) Icon(
                                                DevIc.check,
                                                null,
                                                Modifier.size(16.dp),
                                                tint = T.onInk
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Tapping this prompt enters the Wi-Fi branch at step 10.
                    item {
                        Txt(
                            if (ar) "المشترك لسه جديد ومش على الواي فاي؟" else "A brand new strip, not on the Wi-Fi yet?",
                            14.sp,
                            FontWeight.Medium,
                            color = T.accentInk,
                            modifier = Modifier
                                .clickable(role = Role.Button) { step = 10 }
                                .padding(vertical = 6.dp)
                        )
                    }
                }

                2 -> item {
                    Card2(radius = 26.dp, pad = 18.dp, gap = 12.dp) {
                        Txt(
                            if (ar) "في أنهي أوضة؟" else "Which room?",
                            18.sp,
                            FontWeight.SemiBold
                        )
                        FlowRow(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            // Existing rooms come first; choosing one sets target and replaces any
                            // typed name with a default built from the room's title.
                            for (room in Store.home.rooms) {
                                Chip2(
                                    room.title(ar),
                                    target == room,
                                    {
                                        target = room
                                        val title = room.title(ar)
                                        name = if (ar) "مشترك $title" else "$title strip"
                                    },
                                    42.dp
                                )
                            }
                            // Room types with no room yet; choosing one makes that room.
                            val freeTypes = RoomType.entries.filter { type ->
                                Store.home.rooms.none { it.type == type }
                            }
                            // Chips are selected by equality with target, so an existing Room and
                            // an unused RoomType are never both selected.
                            for (type in freeTypes) {
                                Chip2(
                                    type.label(ar),
                                    target == type,
                                    {
                                        target = type
                                        val label = type.label(ar)
                                        name = if (ar) "مشترك $label" else "$label strip"
                                    },
                                    42.dp
                                )
                            }
                        }
                        // Input is cut to 60 characters, and choosing a chip afterwards overwrites
                        // whatever was typed.
                        Field2(
                            name,
                            { name = it.take(60) },
                            if (ar) "اسم المشترك" else "Strip name",
                            height = 48.dp
                        )
                    }
                }

                10 -> item {
                    Card2 {
                        Txt(str.setupModeTitle, 18.sp, FontWeight.SemiBold)
                        Txt(str.setupModeBody, 14.sp, color = T.dim, lineHeight = 22.sp)
                    }
                }

                11 -> item {
                    Card2(gap = 12.dp) {
                        Txt(str.wifiTitle, 18.sp, FontWeight.SemiBold)
                        Txt(str.wifiBody, 14.sp, color = T.dim, lineHeight = 22.sp)
                        // Editing these fields does not clear error; it clears on the next
                        // putOnWifi.
                        Field2(ssid, { ssid = it }, str.wifiName)
                        Field2(
                            password,
                            { password = it },
                            str.wifiPassword,
                            secret = true,
                            keyboardType = KeyboardType.Password
                        )
                        // Shows the validation or provisioning failure left by putOnWifi.
                        error?.let { Txt(it, 13.sp, color = T.danger) }
                    }
                }

                12 -> item {
                    Card2 {
                        // Shows the current stage text set by putOnWifi while provisioning runs.
                        Txt(status, 18.sp, FontWeight.SemiBold)
                        Txt(str.acceptDialog, 13.sp, color = T.dim, lineHeight = 20.sp)
                    }
                }

                else -> item {
                    Column(
                        Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(26.dp))
                            .background(T.card)
                            .padding(horizontal = 18.dp, vertical = 28.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Box(
                            Modifier
                                .size(84.dp)
                                .clip(CircleShape)
                                .background(T.chargeTint),
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(
                                DevIc.check,
                                null,
                                Modifier.size(36.dp),
                                tint = T.chargeInk
                            )
                        }
                        // A blank name falls back to a generic subject in the ready message.
                        val blank = name.isBlank()
                        Txt(
                            if (ar) "${if (blank) "المشترك" else name} جاهز"
                            else "${if (blank) "The strip" else name} is ready",
                            18.sp,
                            FontWeight.SemiBold
                        )
                        Txt(
                            if (ar) "شغّل أي جهاز على كل مخرج، وإحنا هنخمّن هو إيه من استهلاكه. تقدر تغيّره بعدين."
                            else "Switch on anything on each outlet and we'll guess what it is from what it draws. You can change it later.",
                            14.sp,
                            color = T.dim,
                            lineHeight = 22.sp
                        )
                    }
                }
            }
        }
        BottomAction {
            when (step) {
                // Moving to step 2 keeps pick; no room chip is selected unless a target was chosen
                // earlier.
                1 -> InkButton(
                    if (ar) "ده هو" else "That's it",
                    { step = 2 },
                    enabled = pick != null
                )

                // While busy the label switches to str.signingIn and taps are blocked, so place()
                // cannot run twice at once.
                2 -> InkButton(
                    if (busy) str.signingIn else if (ar) "كمّل" else "Continue",
                    { place() },
                    enabled = target != null && !busy
                )

                // Confirming setup mode leads to the credentials form, which triggers the
                // permission request.
                10 -> InkButton(str.blinking, { step = 11 })

                // Enabled only with a non-blank Wi-Fi name and a password of at least 8
                // characters; putOnWifi does the rest of the checking.
                11 -> InkButton(
                    str.connectStrip,
                    { putOnWifi() },
                    enabled = ssid.isNotBlank() && password.length >= 8
                )

                // A permanently disabled button keeps the bottom bar in place while provisioning
                // runs.
                12 -> InkButton(str.connectStrip, {}, enabled = false)

                else -> InkButton(
                    if (ar) "افتح المشترك" else "Open the strip",
                    {
                        val id = placedId
                        // Resets the back stack to Home first, then pushes the strip's page when
                        // an id was recorded, so Back from the strip lands on Home.
                        nav.root(Route.Home)
                        if (id != null) nav.go(Route.StripR(id))
                    }
                )
            }
        }
    }
}

/**
 * Combines the MACs from the live map's keys and from the detected list into one set; with no
 * remote data it is empty, so any detected strip counts as new. It is called once, inside
 * remember, on first composition.
 */
private fun allKnownMacs(): Set<String> {
    val live = Store.remote?.live?.keys ?: emptySet()
    val detected = Store.remote?.detected ?: emptyList()
    return (live + detected.map { it.mac }).toSet()
}
