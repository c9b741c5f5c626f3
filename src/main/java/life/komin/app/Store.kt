package life.komin.app

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.time.Duration
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.YearMonth
import java.util.TimeZone

/**
 * The app's one state holder.
 *
 * Most values here are Compose mutable states, so a screen that reads [home]
 * or [error] inside a composable recomposes the moment a value changes.
 */
object Store {

    const val CONFIRM_MS = 15000L

    private var appContext: Context? = null
    private var prefs: SharedPreferences? = null
    /**
     * MainScope runs on the main dispatcher, so pendingMap is only changed from the main thread.
     */
    private val scope = MainScope()

    var remote by mutableStateOf<Remote?>(null)
        private set

    /** Home screen data; the empty default exists only before first sync. */
    val home: HomeModel
        get() = remote?.home ?: HomeModel()

    /** Last sync problem, or null. */
    var error by mutableStateOf<String?>(null)
        private set

    /** Consecutive refresh failures. */
    var failures by mutableIntStateOf(0)
        private set

    var userName by mutableStateOf("")
        private set

    var city by mutableStateOf("")
        private set

    /** Phone switches left. */
    var phoneChangesLeft by mutableIntStateOf(3)
        private set

    var pushEnabled by mutableStateOf(true)
        private set

    /** Whether outage notifications are on — default ON. */
    var notifyOutage by mutableStateOf(true)
        private set

    /** True once the server has a push token for this user. */
    var hasPushToken by mutableStateOf(false)
        private set

    /** Whether push is configured on the server. */
    var pushConfigured by mutableStateOf(false)
        private set

    /**
     * A message to show on the login screen explaining why the session
     * ended, or null. Signing out resets it.
     */
    var signedOutReason by mutableStateOf<String?>(null)

    var tariff by mutableStateOf(Tariff())
        private set

    /** Plan-answer sheet state. */
    var planPrompt by mutableStateOf(false)

    /** Active language strings. */
    var ui: Str = Str(false)

    /** The app's language (prefs "lang", as Str(prefs) reads it): "en", "ar", or "" to follow the phone. */
    var lang by mutableStateOf("")
        private set

    fun saveLang(code: String) { lang = code; prefs?.edit()?.putString("lang", code)?.apply() }

    private var usage = JSONObject()

    /** Newest alert already shown as a phone notification (-1 = not seeded yet). */
    private var lastAlertSeen: Long = -1L

    fun init(context: Context) {
        // The application context is kept so this object never holds on to an Activity.
        appContext = context.applicationContext
        val sp = context.applicationContext.getSharedPreferences("komin", Context.MODE_PRIVATE)
        prefs = sp

        userName = sp.getString("user_name", "") ?: ""
        lang = sp.getString("lang", "") ?: ""
        city = sp.getString("city", "") ?: ""
        tariff = Tariff.fromJson(sp.getString("tariff", null))
        pushToken = sp.getString("push_token", null)
        lastAlertSeen = sp.getLong("last_alert_seen", -1L)
        // A stored usage value that is not valid JSON resets to an empty object instead of failing
        // init.
        usage = try {
            JSONObject(sp.getString("usage", "{}") ?: "{}")
        } catch (e: Exception) {
            JSONObject()
        }
    }

    /**
     * Result of an auth attempt. OtherPhone → a switch was needed;
     * Failed → show the message as-is.
     */
    sealed interface SignIn {
        data object Ok : SignIn
        data class OtherPhone(val deviceName: String, val switchesLeft: Int) : SignIn
        data class Failed(val message: String) : SignIn
    }

    /** Sign in. [login] is a phone number or an email; [force] claims this phone. */
    suspend fun login(login: String, password: String, force: Boolean = false): SignIn =
        auth("auth/login", JSONObject()
            .put("login", login.trim()).put("password", password).put("force", force))

    /** Create an account and sign in. Email or phone — a "@" means email. */
    suspend fun register(name: String, login: String, password: String): SignIn {
        // Trimmed once so the '@' check and the value sent always agree.
        val l = login.trim()
        return auth("auth/register", JSONObject()
            .put("name", name.trim()).put("password", password)
            .put("locale", if (ui.ar) "ar" else "en")
            .put(if (l.contains('@')) "email" else "phone", l)
            .put("accept_terms", true).put("accept_data_abroad", true))
    }

    private suspend fun auth(path: String, body: JSONObject): SignIn = try {
        body.put("device_id", Cloud.deviceId)
            .put("device_name", Cloud.deviceName)
            .put("timezone", TimeZone.getDefault().id)
        // The token is saved before refresh and the push-token upload, which both run after it.
        // Any CloudException thrown on the way is turned into a SignIn result.
        val j = JSONObject(CloudApi.call("POST", path, body))
        Cloud.saveToken(j.getString("token"))
        onUser(j.optJSONObject("user"))
        signedOutReason = null
        refresh()
        pushToken?.let { sendPushToken(it) }
        // Register bodies have no "login" key, only "email" or "phone", so this checks login, then
        // email, then phone, and an '@' in the value marks email.
        Analytics.signedIn(path == "auth/register",
            body.optString("login", body.optString("email", body.optString("phone")))
                .let { if (it.contains('@')) "email" else "phone" })
        SignIn.Ok
    } catch (e: CloudException) {
        // A "device_in_use" error becomes OtherPhone; if the error has no body, the device name is
        // "" and switches left is 0. A status of 0 means no reply was received, so it shows the
        // can't-reach message instead of the server's.
        when (e.code) {
            "device_in_use" -> SignIn.OtherPhone(
                e.body?.optString("device_name") ?: "",
                e.body?.optInt("switches_left") ?: 0
            )
            "too_many_phone_changes" -> SignIn.Failed(ui.tooManyPhones)
            else -> SignIn.Failed(
                if (e.status == 0) ui.cantReachServer else e.message ?: ui.somethingWrong
            )
        }
    }

    private fun onUser(u: JSONObject?) {
        u ?: return
        userName = u.optString("name")
        // Each flag falls back to its current value when the field is missing, but a missing name
        // becomes "".
        phoneChangesLeft = u.optInt("phone_changes_left", phoneChangesLeft)
        pushEnabled = u.optBoolean("push_enabled", pushEnabled)
        notifyOutage = u.optBoolean("notify_outage", notifyOutage)
        hasPushToken = u.optBoolean("has_push_token", hasPushToken)
        pushConfigured = u.optBoolean("push_configured", pushConfigured)
        prefs?.edit()?.putString("user_name", userName)?.apply()
    }

    fun signOut() {
        if (Cloud.token.isNotBlank()) {
            // Logout is sent only when a token exists. Its result is ignored, and the local
            // session ends right away without waiting for it.
            // Started undispatched, the request reads the token before endSession clears it.
            scope.launch(start = CoroutineStart.UNDISPATCHED) { signOutRequest() }
        }
        endSession(null)
    }

    /** Ends the session locally and records why, or null for a plain sign-out. */
    internal fun endSession(reason: String?) {
        Cloud.saveToken("")
        remote = null
        // Pending switches are dropped so none carry over into the next session.
        pendingMap.clear()
        signedOutReason = reason
    }

    // ── The optimistic layer ───────────────────────────────────────────────

    /**
     * The optimistic layer, keyed `"mac:channel"`. These are the rows the screen paints — a
     * switch answers before the wire does, then the next poll settles it.
     *
     * Map reads are reactive: a pending appearing or clearing also re-evaluates [isOn].
     */
    internal val pendingMap = mutableStateMapOf<String, Pending>()

    /** An entry of [pendingMap]. */
    internal class Pending(
        /** The state the user asked for. The screen paints THIS, not whatever the strip says yet. */
        val on: Boolean,
        /** When the pending was made. */
        val since: Long,
        /** What the user asked for, in words. */
        val label: String,
        /** Called with a message when the switch fails. */
        val onError: (String) -> Unit,
    )

    private const val LAST_ALERT_SEEN = "last_alert_seen"

    // ── Connection state ────────────────────────────────────────────────────

    private val stale get() = failures >= 2

    // ── Polling ─────────────────────────────────────────────────────────────

    /**
     * One poll.
     *
     * **Stale, not down.** A lost poll keeps the last good state on screen: [error] is raised
     * but [remote] is left alone.
     */
    suspend fun refresh() {
        // Polls that are skipped here neither clear nor count a failure.
        if (!Cloud.configured || !Cloud.signedIn) return
        try {
            val text = CloudApi.get("home")
            val r = withContext(Dispatchers.Default) { parseRemote(text) }   // parse off the UI thread
            apply(r)
        } catch (e: CloudException) {
            // A 401 means the session is gone.
            if (e.status == 401) endSession(ui.signedOutElsewhere) else {
                // Keep [remote]. Switches stay on screen while it is retried.
                error = e.message ?: e.javaClass.simpleName
                // This failure is counted toward stale. A 401 is not counted; it ends the session
                // instead.
                failures += 1
            }
        } catch (e: Exception) {
            error = e.message ?: e.javaClass.simpleName
            failures += 1
        }
    }

    /**
     * State lands and the error clears, then pendings are settled against the fresh snapshot.
     */
    internal fun apply(r: Remote) {
        remote = r
        error = null
        failures = 0
        record(r)
        settlePending(r)
        // An alert is delivered once: the watermark only moves forward, and only from data that
        // actually arrived.
        notifyNewAlerts(r)
        // The widgets repaint from every poll that landed.
        appContext?.let { Widgets.onPoll(it, r) }
    }

    /**
     * Posts a notification for every unread, unpushed alert newer than the watermark, then moves
     * the watermark forward and stores it.
     *
     * While the watermark is negative nothing is posted; only the watermark is set.
     */
    private fun notifyNewAlerts(r: Remote) {
        // The newest id is taken over every alert, read or pushed included, and an id that is not
        // a number counts as 0. For ids "12", "15" and "x", newest is 15.
        val newest = r.alerts.mapNotNull { it.id.toLongOrNull() ?: 0L }.maxOrNull() ?: 0L
        // A negative watermark only sets the line, so alerts already on the server are not posted
        // all at once.
        if (lastAlertSeen >= 0) {                        // negative: set the line, don't shout
            r.alerts
                .filter { !it.read && !it.pushed && (it.id.toLongOrNull() ?: 0L) > lastAlertSeen }
                .forEach { appContext?.let { c -> Notifier.alert(c, it, home, r, ui) } }
        }
        // The watermark never moves backwards. It is stored so that alerts already posted are not
        // posted again after a restart.
        if (newest > lastAlertSeen) {
            lastAlertSeen = newest
            prefs?.edit()?.putLong(LAST_ALERT_SEEN, newest)?.apply()
        }
    }

    // ── The strip's one question ─────────────────────────────────────────

    /**
     * True when some hub was seen less than a minute before the server's time. Without a server
     * time, true when any hub is listed.
     */
    val hubOnline: Boolean
        get() {
            val r = remote ?: return false
            val now = parseTime(r.serverTime) ?: return r.hubs.isNotEmpty()   // no server time: trust the list
            return r.hubs.any { h ->
                val seen = parseTime(h.lastSeen) ?: return@any false
                // A lastSeen after the server's time gives a negative span, which still counts as
                // online. Seen at 12:00:10 against a server time of 12:00:50 is 40 s, so online;
                // against 12:01:30 it is 80 s, so offline.
                Duration.between(seen, now).seconds < 60L
            }
        }

    private fun parseTime(s: String?): OffsetDateTime? = try { if (s != null) OffsetDateTime.parse(s) else null } catch (e: Exception) { null }

    /** A live strip for [strip], or null when there is nothing trustworthy to show. */
    fun live(strip: StripRef): Strip? {
        // Two failed polls in a row hide live state. A single lost poll still shows the last
        // snapshot, and apply resets the count.
        if (stale) return null
        // The live map is looked up by the upper-cased mac. Locale.ROOT keeps the casing the same
        // on every device locale.
        return remote?.live?.get(strip.mac.uppercase(java.util.Locale.ROOT))
    }

    /** A single device's outlet. */
    fun live(device: Device): Outlet? {
        val ref = home.strip(device.stripId) ?: return null
        return (live(ref) ?: return null).outlet(device.outlet)
    }

    // ── Problems ─────────────────────────────────────────────────────────

    fun problem(strip: StripRef): Problem? {
        if (!Cloud.configured) return Problem.NO_SERVER
        // With no snapshot yet, the strip reads as connecting until the first poll fails, then as
        // unreachable.
        val r = remote ?: return if (failures == 0) Problem.CONNECTING else Problem.UNREACHABLE
        // Stale data is kept on screen, but the link is named as down.
        if (stale) return Problem.UNREACHABLE
        if (!hubOnline) return Problem.HUB_OFFLINE
        val s = r.live[strip.mac.uppercase(java.util.Locale.ROOT)] ?: return Problem.OFFLINE
        if (!s.online) return Problem.OFFLINE
        // The order of these checks matters. Protection is reported only once the link, the hub
        // and the strip are all up.
        if (s.tripped != null) return Problem.PROTECTION
        return null
    }

    fun problem(device: Device): Problem? {
        val ref = home.strip(device.stripId) ?: return Problem.OFFLINE
        return problem(ref)
    }

    /**
     * May the switch move, for this device, in this **direction**? With no problem it may; a
     * tripped outlet may only be switched off; any other problem blocks it.
     */
    fun canSwitch(device: Device, on: Boolean): Boolean {
        val p = problem(device) ?: return true
        return p == Problem.PROTECTION && !on
    }

    /** True unless the device has a problem other than protection. */
    fun online(device: Device): Boolean {
        val p = problem(device) ?: return true
        return p == Problem.PROTECTION
    }

    /** Every strip with a problem, sorted by the problem. */
    fun stripProblems(roomId: String? = null): List<Pair<StripRef, Problem>> {
        val strips = roomId?.let { home.stripsIn(it) } ?: home.strips
        // Problems sort by their enum declaration order.
        return strips.mapNotNull { s -> problem(s)?.let { s to it } }
            .sortedBy { it.second }
    }

    // ── What the banner calls a strip — room first, then which one there ────

    /**
     * `"Living room · Strip 2"`: the room first, then which strip in it.
     */
    fun stripLabel(strip: StripRef, s: Str): String {
        val siblings = home.stripsIn(strip.roomId)
        // A strip that is missing from its room's list gets index 0, the same as a lone strip.
        val index = siblings.indexOf(strip) + 1
        // An unknown room leaves the room part of the label empty.
        val room = home.room(strip.roomId)?.title(s.ar).orEmpty()
        val which = if (siblings.size > 1) s.stripN(index) else s.stripN(0)
        return "$room · $which"
    }

    // ── Live values + the optimistic layer ─────────────────────────────────

    /** The `"mac:outlet"` key of a device, or null when its strip is unknown. */
    internal fun key(device: Device): String? {
        val ref = home.strip(device.stripId) ?: return null
        // The pending key uses the mac as stored, not upper-cased. outletKey builds the same form,
        // so isOn and isOutletOn share one entry for the same outlet.
        return "${ref.mac}:${device.outlet}"
    }

    fun isOn(device: Device): Boolean {
        val k = key(device) ?: return false
        // A direct map read, so a pending switch is tracked by change too.
        pendingMap[k]?.let { return it.on }
        // When there is no live reading, or the data is stale, the device reads as off.
        return live(device)?.on == true
    }

    private fun outletKey(strip: StripRef, channel: Int) = "${strip.mac}:$channel"

    /** Per-outlet on-state for views that read a strip's outlets directly. A pending switch answers first. */
    fun isOutletOn(strip: StripRef, channel: Int): Boolean {
        pendingMap[outletKey(strip, channel)]?.let { return it.on }
        return live(strip)?.let { it.outlet(channel)?.on } == true
    }

    /** True while the outlet has a pending switch. */
    fun isOutletPending(strip: StripRef, channel: Int): Boolean =
        pendingMap.containsKey(outletKey(strip, channel))

    /** True while the widget reads our story rather than the wire's. */
    fun isPending(device: Device): Boolean = key(device)?.let(pendingMap::containsKey) == true

    /** Instantaneous draw; zero while the device is off or has no live reading. */
    fun watts(device: Device): Double = if (isOn(device)) live(device)?.powerW ?: 0.0 else 0.0

    fun watts(devices: List<Device>): Double = devices.sumOf { watts(it) }

    fun samplesOf(device: Device): List<Float> = key(device)?.let { samples[it] } ?: emptyList()

    // ── Rooms ────────────────────────────────────────────────────────────

    /**
     * Turns off every strip of the room that has an outlet on. When none has, [onError] says
     * why: the room is already off, or its strips are offline.
     */
    fun roomOff(strips: List<StripRef>, onError: (String) -> Unit = {}) {
        // Stale or unlisted strips have no live reading, so they never count as awake.
        val awake = strips.filter { live(it)?.outlets?.any { o -> o.on } == true }
        if (awake.isEmpty()) {
            if (strips.isEmpty()) { onError(ui.roomAlreadyOff); return }
            // If some strip has live data but none is on, the room is already off. If none has
            // data at all, it is offline.
            if (strips.any { live(it) != null }) onError(ui.roomAlreadyOff)
            else onError(ui.problemTitle(Problem.OFFLINE))
            return
        }
        // The switching runs on MainScope, so this call returns before any strip has changed.
        scope.launch { roomOffWork(awake, onError) }
    }

    /** Switches [all] on or off. Always-on devices are never switched off,
     *  devices that can't be switched right now are reported through
     *  [onError], and the rest are marked pending until the live frame agrees. */
    fun set(all: List<Device>, on: Boolean, onError: (String) -> Unit, source: String = "app") {
        val alwaysOn = if (on) emptyList() else all.filter { it.alwaysOn }
        // A lone always-on device is refused outright. In a group, always-on devices are dropped
        // without a message.
        if (alwaysOn.isNotEmpty() && all.size == 1) {
            onError(ui.alwaysOnNoOff(alwaysOn.first().title(ui.ar)))
            return
        }
        val rest = all - alwaysOn.toSet()
        val blocked = rest.filter { !canSwitch(it, on) }
        if (blocked.isNotEmpty()) {
            val device = blocked.first()
            val ref = home.strip(device.stripId)
            val why = ui.problemTitle(problem(device) ?: Problem.OFFLINE)
            val where = ref?.let { stripLabel(it, ui) } ?: ""
            onError(
                if (rest.size == 1) "${device.title(ui.ar)}: $why ($where)"
                else "${ui.skipped(blocked.size, rest.size)} \u2014 $where: $why"
            )
        }
        // Pending devices and those already in the target state are skipped, so repeated taps
        // while a switch is in flight send nothing new.
        val todo = rest.filter { canSwitch(it, on) && !isPending(it) && isOn(it) != on }
        if (todo.isEmpty()) return
        val now = System.currentTimeMillis()
        for (device in todo) {
            // A device without a key is not marked pending; canSwitch() already keeps it out of todo.
            val key = key(device) ?: continue
            pendingMap[key] = Pending(on, now, device.title(ui.ar), onError)
        }
        scope.launch { setDevices(on, source, todo, onError) }
    }

    /**
     * The target is the opposite of the current state. set() ignores it while the device is still
     * pending.
     */
    fun toggle(device: Device, onError: (String) -> Unit = {}) {
        set(listOf(device), !isOn(device), onError)
    }

    /** Clears the intents the live frame now agrees with. Those still
     *  unconfirmed after 15 s are dropped and reported, one message per
     *  error callback. */
    private fun settlePending(r: Remote) {
        val now = System.currentTimeMillis()
        val expired = mutableListOf<Pending>()
        // Iterates over a copy because entries are removed inside the loop.
        for ((key, pending) in pendingMap.toMap()) {
            val parts = key.split(':')
            // Keys are "mac:channel". A missing or non-numeric channel falls back to 0, so
            // "a1:2" reads strip "a1" channel 2, and "a1" alone reads channel 0.
            val (mac, ch) = parts[0] to (parts.getOrNull(1)?.toIntOrNull() ?: 0)
            val live = r.live[mac.uppercase()]?.outlet(ch)?.on
            // A strip absent from the live frame gives null, which never equals the intent, so
            // such entries leave only through the timeout below.
            if (live == pending.on) {
                pendingMap.remove(key)
                continue
            }
            // Strictly older than 15 000 ms. An entry made at 1 000 expires on the first settle
            // after 16 000.
            if (now - pending.since > 15_000L) {
                pendingMap.remove(key)
                expired.add(pending)
            }
        }
        // Grouped by callback identity, so one set() call with three unconfirmed devices yields
        // one message naming all three.
        for ((onError, list) in expired.groupBy { it.onError }) {
            onError(ui.noConfirm(list.joinToString("\u060c ") { it.label }))
        }
    }

    /** Runs [block] off the caller; says [ok] when it succeeds, then calls [then]. */
    fun act(say: (String) -> Unit, ok: String? = null, then: (() -> Unit)? = null, block: suspend () -> Unit) {
        // then() runs only after block succeeds. storeAct handles CloudException (401, 402, no reply);
        // any other failure reports its message, or an empty string if it has none.
        scope.launch {
            try {
                storeAct(block, ok, say, then ?: {})
            } catch (e: Exception) {
                say(e.message ?: "")
            }
        }
    }

    // ─── rooms ──────────────────────────────────────────────────────────
    // Each of these is one request to the cloud.

    suspend fun addRoom(type: RoomType, name: String = "") {
        val body = JSONObject().put("type", type.key).put("name", name)
        CloudApi.post("rooms", body)
    }

    suspend fun removeRoom(roomId: String) {
        CloudApi.delete("rooms/$roomId")
    }

    // Numeric ids go out as numbers, anything else as text.
    internal fun num(id: String): Any = id.toLongOrNull() ?: id

    suspend fun placeStrip(mac: String, roomId: String) {
        val body = JSONObject().put("mac", mac).put("room_id", num(roomId))
        CloudApi.post("strips", body)
    }

    suspend fun moveStrip(stripId: String, roomId: String) {
        val body = JSONObject().put("room_id", num(roomId))
        CloudApi.patch("strips/$stripId", body)
    }

    suspend fun removeStrip(stripId: String) {
        CloudApi.delete("strips/$stripId")
    }

    /** Renames a strip; the name is trimmed first. */
    suspend fun renameStrip(stripId: String, name: String) {
        val body = JSONObject().put("name", name.trim())
        CloudApi.patch("strips/$stripId", body)
    }

    /** Id of the first room of this type, creating the room if there is none. */
    suspend fun roomOfType(type: RoomType): String {
        home.rooms.firstOrNull { it.type == type }?.let { return it.id }
        addRoom(type)
        // Reload so home.rooms includes the room just added; if it is still absent, fail with code
        // 0.
        refresh()
        return home.rooms.firstOrNull { it.type == type }?.id
            ?: throw CloudException(0, ui.somethingWrong, null)
    }

    suspend fun saveProtection(stripId: String, p: Protection) {
        CloudApi.patch("strips/$stripId", JSONObject().put("protection",
            JSONObject().put("enabled", p.enabled).put("v_min", p.vMin)
                .put("v_max", p.vMax).put("temp_warn", p.tempWarn).put("temp_cut", p.tempCut)))
    }

    suspend fun addDevices(list: List<NewDevice>) {
        CloudApi.post("devices", JSONObject().put("devices",
            JSONArray(list.map { JSONObject().put("strip_id", num(it.stripId)).put("outlet", it.outlet)
                .put("type", it.type.key).put("name", it.name.trim()) })))
    }

    suspend fun removeDevice(deviceId: String) {
        CloudApi.delete("devices/$deviceId")
    }

    suspend fun renameDevice(deviceId: String, name: String) {
        CloudApi.patch("devices/$deviceId", JSONObject().put("name", name.trim()))
    }

    /** Edit a device's kind and name together. */
    suspend fun changeDevice(deviceId: String, type: DeviceType, name: String) {
        CloudApi.patch("devices/$deviceId", JSONObject().put("type", type.key).put("name", name.trim()))
    }

    /** Optimistic tap: render immediately, promise to the server in background. onError gets a localized message. */
    fun setOutlet(strip: StripRef, n: Int, on: Boolean, onError: (String) -> Unit = {}) {
        // Refuse while the strip has a problem; under protection, switching off is still allowed.
        val problem = problem(strip)
        if (problem != null && (problem != Problem.PROTECTION || on)) { onError(ui.problemTitle(problem)); return }
        val k = outletKey(strip, n)
        if (k in pendingMap || isOutletOn(strip, n) == on) return  // in flight or no change
        // Recorded before the request starts, so the new state shows at once and repeat taps are
        // turned away above until the call settles.
        pendingMap[k] = Pending(on, System.currentTimeMillis(), ui.outlet(n), onError)
        scope.launch { setOutletRequest(on, strip, n, k, onError) }
    }

    /** Create (`id == null`) or update a scene with its list of state actions. */
    suspend fun saveScene(id: String?, name: String, icon: String?, actions: List<SceneAction>) {
        val body = JSONObject().put("name", name.trim()).put("icon", icon)
            .put("actions", JSONArray(actions.map { JSONObject().put("device_id", num(it.deviceId)).put("on", it.on) }))
        // A null id creates the scene with POST; otherwise the same body replaces it with PATCH.
        if (id == null) CloudApi.post("scenes", body) else CloudApi.patch("scenes/$id", body)
    }

    suspend fun deleteScene(id: String) {
        CloudApi.delete("scenes/$id")
    }

    suspend fun runScene(id: String) { CloudApi.post("scenes/$id/run") }

    suspend fun addTimer(deviceIds: List<String>, on: Boolean, minutes: Int) {
        val body = JSONObject().put("type", "once").put("minutes", minutes).put("on", on)
        // Ids are sent as whatever num returns, not as the strings passed in.
        val ids = deviceIds.map { num(it) }
        body.put("device_ids", JSONArray(ids))
        CloudApi.post("schedules", body)
    }

    suspend fun addDaily(time: String, days: Int, deviceIds: List<String>, on: Boolean, sceneId: String?) {
        val body = JSONObject().put("type", "daily").put("time", time).put("days", days)
        // A scene schedule sends no on or device_ids, so deviceIds and on are ignored.
        if (sceneId != null) {
            body.put("scene_id", num(sceneId))
        } else {
            body.put("on", on)
            body.put("device_ids", JSONArray(deviceIds.map { num(it) }))
        }
        CloudApi.post("schedules", body)
    }

    suspend fun setScheduleEnabled(id: String, enabled: Boolean) {
        val body = JSONObject().put("enabled", enabled)
        CloudApi.patch("schedules/$id", body)
    }

    suspend fun deleteSchedule(id: String) { CloudApi.delete("schedules/$id") }

    suspend fun markAlertsRead() { CloudApi.post("alerts/read") }

    /** 모든 데이터 내보내기 (들여쓰기된 JSON 텍스트). */
    suspend fun exportData(): String =
        JSONObject(CloudApi.get("me/export")).toString(2)

    /** 회원 탈퇴 — 비밀번호와 함께 삭제를 요청한 뒤 로컬 세션 해제. */
    suspend fun deleteAccount(password: String) {
        val body = JSONObject().put("password", password)
        CloudApi.call("DELETE", "me", body)
        // Runs only if the delete call returns without throwing; otherwise the local session
        // stays.
        endSession(null)
    }

    /** 콘센트의 전원 시 동작 규칙 변경. */
    suspend fun setPowerOn(stripId: String, rule: String) {
        val body = JSONObject().put("power_on", rule)
        CloudApi.patch("strips/$stripId", body)
    }

    suspend fun saveAutomations(autoAway: Boolean? = null, arriveSceneId: String? = null,
                                clearArrive: Boolean = false, vacation: Vacation? = null,
                                arriveRestore: Boolean? = null) {
        // Only arguments that were given are added, so the PATCH leaves other fields alone; all
        // defaults send an empty object.
        val body = JSONObject()
        autoAway?.let { body.put("auto_away", it) }
        arriveRestore?.let { body.put("arrive_restore", it) }
        // Set after arriveRestore, so clearArrive always wins and the server gets false.
        if (clearArrive) body.put("arrive_restore", false)
        // JSON null asks the server to clear the arrive scene; arriveSceneId is ignored when
        // clearArrive is true.
        if (clearArrive) body.put("arrive_scene_id", JSONObject.NULL)
        else if (arriveSceneId != null) body.put("arrive_scene_id", num(arriveSceneId))
        vacation?.let {
            body.put("vacation", JSONObject()
                .put("enabled", it.enabled).put("until", it.until)
                .put("device_ids", JSONArray(it.deviceIds.map { id -> num(id) })))
        }
        CloudApi.patch("home", body)
    }

    /** Home coords, synced to the cloud. */
    suspend fun saveHomeLocation(lat: Double?, lng: Double?) {
        // JSONObject.put with a null value removes the key, so JSONObject.NULL is used to send a
        // null lat or lng as an explicit JSON null.
        CloudApi.patch("home", JSONObject().put("lat", lat ?: JSONObject.NULL).put("lng", lng ?: JSONObject.NULL))
    }
    suspend fun saveCity(c: City) {
        // Cloud first, so a failure throws before local state is updated.
        saveHomeLocation(c.lat, c.lng); city = c.key
        prefs?.edit()?.putString("city", c.key)?.apply()
        refresh()
    }

    /** Reports the phone arriving at or leaving home; returns the name the server sends
     *  back as "ran" (or null). */
    suspend fun reportPresence(state: String): String? {
        val r = JSONObject(CloudApi.post("presence", JSONObject().put("state", state)))
        // optString would turn a JSON null into the text "null", so isNull is checked first. A
        // missing "ran" key also gives null.
        return if (r.isNull("ran")) null else r.optString("ran")
    }

    suspend fun addSunDaily(sun: String, offset: Int, days: Int, deviceIds: List<String>, on: Boolean, sceneId: String?) {
        val b = JSONObject().put("type", "daily").put("sun", sun).put("offset_min", offset).put("days", days)
        // A scene schedule sends only scene_id. "on" and device_ids are sent only when sceneId is
        // null.
        if (sceneId != null) b.put("scene_id", num(sceneId))
        else b.put("on", on).put("device_ids", JSONArray(deviceIds.map { num(it) }))
        CloudApi.post("schedules", b)
    }

    /** A daily schedule that switches the device on at a clock time, or at sunrise moved by hours and minutes. */
    suspend fun createSchedule(device: Device, trigger: String, time: String, hours: Int, offset: Int, days: Int) {
        if (trigger == "clock") addDaily(time, days, listOf(device.id), true, null)
        else addSunDaily("sunrise", hours * 60 + offset, days, listOf(device.id), true, null)
    }

    // ---- TVs ----
    /** Registers a TV with the cloud. */
    suspend fun addTv(tvId: String, roomId: String?, name: String) {
        CloudApi.post(
            "tvs",
            JSONObject()
                .put("tv_id", num(tvId))
                .put("room_id", roomId?.let { num(it) } ?: JSONObject.NULL)
                .put("name", name.trim())
        )
    }

    suspend fun updateTv(tvId: String, name: String? = null, roomId: String? = null) {
        // A null argument leaves that field out, so with both null the body is an empty object.
        CloudApi.patch("tvs/$tvId", JSONObject().apply {
            if (name != null) put("name", name.trim())
            if (roomId != null) put("room_id", num(roomId))
        })
    }

    suspend fun removeTv(tvId: String) {
        CloudApi.delete("tvs/$tvId")
    }

    /** Sends a key press to a TV. */
    suspend fun tvKey(tvId: String, key: String) {
        CloudApi.post("tvs/$tvId/key", JSONObject().put("key", key))
    }

    /**
     * Gives null when remote data isn't loaded yet or no TV has this id.
     */
    fun tv(id: String): TvItem? = remote?.tvs?.firstOrNull { it.id == id }

    // ---- Watch pairing code ----
    suspend fun watchCode(): WatchCode {
        val o = JSONObject(CloudApi.post("me/watch-code"))
        // "code" is required and throws if absent. A missing expires_at becomes "".
        return WatchCode(o.getString("code"), o.optString("expires_at"))
    }

    // --- watches -----------------------------------------------------------------------

    suspend fun watches(): List<Watch> {
        // A response without a "watches" array yields an empty list instead of throwing.
        val arr = JSONObject(CloudApi.get("me/watches")).optJSONArray("watches") ?: return emptyList()
        return (0 until arr.length()).map { arr.getJSONObject(it) }.map {
            // A JSON null last_used_at becomes a Kotlin null rather than being read with
            // optString, so absent and explicit-null values are kept apart.
            Watch(
                it.optString("id"),
                it.optString("name"),
                if (it.isNull("last_used_at")) null else it.optString("last_used_at"),
            )
        }
    }

    suspend fun removeWatch(id: String) {
        CloudApi.delete("me/watches/$id")
    }

    // --- month report ----------------------------------------------------------------

    data class MonthReport(
        val month: String,
        val kwh: Double,
        val prevKwh: Double,
        val days: List<Pair<String, Double>>,
        val devices: List<Pair<String, Double>>, // device id, kWh
    )

    suspend fun monthReport(month: String): MonthReport {
        val j = JSONObject(CloudApi.get("usage/month?month=$month"))
        /**
         * Missing "days" or "devices" arrays are treated as empty, so the report still builds.
         * Missing kWh values default to 0.0.
         */
        val days = j.optJSONArray("days") ?: JSONArray()
        val devs = j.optJSONArray("devices") ?: JSONArray()
        return MonthReport(
            month = j.optString("month"),
            kwh = j.optDouble("kwh", 0.0),
            prevKwh = j.optDouble("prev_kwh", 0.0),
            days = (0 until days.length()).map {
                val o = days.getJSONObject(it)
                // Each entry keeps its own date, so list order follows the response rather than
                // the calendar.
                o.optString("date") to o.optDouble("kwh", 0.0)
            },
            devices = (0 until devs.length()).map {
                val o = devs.getJSONObject(it)
                o.optString("device_id") to o.optDouble("kwh", 0.0)
            },
        )
    }

    /** User-facing message for a plan-gate cloud error. */
    fun planMessage(e: CloudException): String = when (e.code) {
        "plan_limit" -> ui.planLimit(
            e.body?.optString("limit").orEmpty(),
            e.body?.optInt("allowed") ?: 0,
            ui.planName(e.body?.optString("needs")),
        )
        "plan_upgrade" -> ui.planUpgradeTv
        else -> ui.planRequired
    }

    // --- plans & billing ---------------------------------------------------------------

    suspend fun playAccountId(): String =
        JSONObject(CloudApi.get("plans")).optString("play_account_id")

    /** Billing from the last remote report, or the default when none is known. */
    val billing: Billing get() = remote?.billing ?: Billing(false, "promax")

    suspend fun claimGoogle(productId: String, token: String) {
        // refresh() runs only after the post returns. If the post throws, remote billing is left
        // as it was.
        CloudApi.post("billing/google", JSONObject().put("product_id", productId).put("purchase_token", token))
        refresh()
    }

    // --- linked outlets ----------------------------------------------------------------------

    suspend fun unlinkHub(id: String) {
        CloudApi.delete("gateways/$id")
    }

    suspend fun setChildLock(stripId: String, on: Boolean) {
        CloudApi.patch("strips/$stripId", JSONObject().put("child_lock", on))
    }

    suspend fun setAlwaysOn(deviceId: String, on: Boolean) {
        CloudApi.patch("devices/$deviceId", JSONObject().put("always_on", on))
    }

    /**
     * The seconds value defaults to 10 when the caller omits it.
     */
    suspend fun restartOutlet(stripId: String, outlet: Int, seconds: Int = 10) {
        CloudApi.post("strips/$stripId/cycle", JSONObject().put("outlet", outlet).put("seconds", seconds))
    }

    /** Set a new password. */
    suspend fun changePassword(current: String, password: String) {
        CloudApi.post("me/password",
            JSONObject().put("current", current).put("password", password))
    }

    suspend fun loadMe() {
        onUser(JSONObject(CloudApi.get("me")).optJSONObject("user"))
    }

    /** Saves the given push settings; a null one is left unchanged. */
    suspend fun savePush(enabled: Boolean? = null, outage: Boolean? = null) {
        val body = JSONObject()
        if (enabled != null) body.put("enabled", enabled)
        if (outage != null) body.put("notify_outage", outage)
        onUser(JSONObject(CloudApi.post("me/push", body)))
    }

    /** Asks the server for a test push; null on success, else the message to show. */
    suspend fun testPush(): String? = try {
        CloudApi.post("me/push/test")
        null
    } catch (e: CloudException) {
        when (e.code) {
            "push_not_configured" -> ui.pushNotConfigured
            "no_push_token" -> ui.pushNoToken
            else -> if (e.status == 0) ui.cantReachServer else e.message ?: ui.somethingWrong
        }
    }

    var pushToken: String? = null
        private set

    /** A push token arrived: store it and, if signed in, register it with the account. */
    fun onPushToken(token: String) {
        pushToken = token
        prefs?.edit()?.putString("push_token", token)?.apply()
        if (Cloud.signedIn) scope.launch { life.komin.app.onPushToken(token) }
    }

    internal suspend fun sendPushToken(token: String) {
        try {
            onUser(JSONObject(CloudApi.post("me/push", JSONObject().put("token", token))))  // the reply is the user
        } catch (e: CloudException) {
            // ignored
        }
    }

    /** Registers the hub as a gateway in the cloud and links it; if linking fails,
     *  the gateway is deleted again and the error is turned into a readable message. */
    suspend fun linkHub(hub: Discovery.Found) {
        // A blank hub name falls back to "PC", and the name is cut to 60 characters.
        val name = hub.name.ifBlank { "PC" }
        val gw = JSONObject(
            CloudApi.post("gateways", JSONObject().put("name", name.take(60)))
        )
        try {
            withContext(Dispatchers.IO) { pairHub(hub, gw) }
        } catch (e: CloudException) {
            // A failed cleanup is ignored so the original link error is what gets reported.
            try {
                CloudApi.delete("gateways/" + gw.opt("id"))
            } catch (e2: Exception) {
                // ignored
            }
            throw CloudException(
                e.status,
                when {
                    e.status == 404 -> ui.hubNoCloud
                    e.status == 409 -> ui.hubAlreadyLinked(e.body?.optString("owner") ?: "")
                    e.status == 403 && (e.body?.optString("error") ?: "").startsWith("pairing window") ->
                        ui.hubPairClosed
                    // Status 0 is treated as no reply from the hub.
                    e.status == 0 -> ui.hubNotFound
                    else -> e.message ?: ui.somethingWrong
                },
                e.body,
            )
        }
        // Reached only after the pairing request succeeded, because every CloudException is rethrown
        // above.
        Server.save(hub.host, hub.port, Server.tokenFor(hub.host, hub.port))
    }

    // ---- tariff

    fun saveTariff(t: Tariff) {
        tariff = t
        prefs?.edit()?.putString("tariff", t.toJson())?.apply()
    }

    // ---- energy: month accumulation from cumulative counters ----

    /** Recent power samples per outlet (at most 150). */
    val samples = mutableStateMapOf<String, List<Float>>()

    private fun record(remote: Remote) {
        val month = YearMonth.now().toString()
        val today = LocalDate.now().toString()
        // New month → start a fresh base; the daily detail is carried over.
        if (usage.optString("month") != month) usage = JSONObject()
            .put("month", month)
            .put("base", JSONObject())
            .also { it.put("days", usage.optJSONObject("days") ?: JSONObject()) }
        val base = usage.getJSONObject("base")
        val days = usage.optJSONObject("days") ?: JSONObject().also { usage.put("days", it) }
        val dayBase = days.optJSONObject(today) ?: JSONObject().also { days.put(today, it) }
        var dirty = false  // write prefs only when something changed
        for (strip in remote.live.values) {
            for (o in strip.outlets) {
                val key = "${strip.mac}:${o.n}"
                // A counter lower than its stored base means the meter was reset, so the base
                // restarts at the current reading: base 12.5 and reading 0.3 give base 0.3 rather
                // than a negative month total.
                if (!base.has(key) || base.getDouble(key) > o.energyKwh) {
                    base.put(key, o.energyKwh); dirty = true
                }
                // Set only on the first reading of the day, so today's use is the current reading
                // minus this base.
                if (!dayBase.has(key)) { dayBase.put(key, o.energyKwh); dirty = true }
                // Keeps the newest 150 readings: the 151st sample drops the oldest one.
                samples[key] = ((samples[key] ?: emptyList()) + o.powerW.toFloat())
                    .let { if (it.size > 150) it.takeLast(150) else it }
            }
        }
        // Keep the last 15 days of daily detail; drop older days.
        val keptDays = (0..14).map { LocalDate.now().minusDays(it.toLong()).toString() }.toSet()
        // The keys are copied to a list first, so removing days does not disturb the iteration
        // over the object's own keys.
        for (k in days.keys().asSequence().toList()) {
            if (k !in keptDays) { days.remove(k); dirty = true }
        }
        // Only the usage bases are persisted; the samples stay in memory.
        if (dirty) prefs?.edit()?.putString("usage", usage.toString())?.apply()
    }

    // Live cumulative energy of the outlet a key ("mac:outlet") points at.
    private fun counter(k: String): Double? {
        // A missing or non-numeric outlet after ':' makes outlet null, so no counter is returned.
        val (mac, outlet) = k.split(':').let { it[0] to it.getOrNull(1)?.toIntOrNull() }
        val strip = remote?.live?.get(mac.uppercase())
        return if (strip != null && outlet != null) strip.outlet(outlet)?.energyKwh else null
    }

    fun monthKwh(device: Device): Double {
        val k = key(device) ?: return 0.0
        val cum = counter(k) ?: return 0.0
        val base = usage.optJSONObject("base")?.optDouble(k, cum) ?: cum
        // A key with no stored base uses cum as its base, so the device reads 0 until a base
        // exists.
        return (cum - base).coerceAtLeast(0.0)
    }

    fun dayKwh(device: Device, date: LocalDate): Double {
        val k = key(device) ?: return 0.0
        val readings = usage.optJSONObject("days") ?: return 0.0
        // Without a reading for this date there is no starting reading, so the day counts as 0.
        val first = readings.optJSONObject(date.toString())?.optDouble(k, Double.NaN)
            ?.takeUnless { it.isNaN() } ?: return 0.0
        // Today ends at the live counter; other days end at the next stored reading.
        val last = if (date == LocalDate.now()) counter(k)
            else readings.optJSONObject(date.plusDays(1).toString())?.optDouble(k, Double.NaN)
                ?.takeUnless { it.isNaN() } ?: return 0.0
        // When the live counter is unavailable today, last falls back to first, so the day reads
        // 0. A counter below the start reading also clamps to 0.
        return ((last ?: first) - first).coerceAtLeast(0.0)
    }

    fun monthKwh(devices: List<Device> = home.devices): Double = devices.sumOf { monthKwh(it) }
    fun dayKwh(devices: List<Device>, date: LocalDate): Double = devices.sumOf { dayKwh(it, date) }

    fun projectedMonthKwh(): Double {
        val day = LocalDate.now().dayOfMonth.coerceAtLeast(1)
        // Straight-line projection: 50 kWh by day 10 of a 30-day month gives 50 / 10 * 30 = 150
        // kWh.
        return monthKwh() / day * YearMonth.now().lengthOfMonth()
    }

    // ---- Reports ----

    data class NewDevice(val stripId: String, val outlet: Int, val type: DeviceType, val name: String = "")

    // ---- Watch pairing ----

    data class Watch(val id: String, val name: String, val lastUsed: String?)

    data class WatchCode(val code: String, val expiresAt: String)
}
