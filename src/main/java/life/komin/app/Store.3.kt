package life.komin.app

import android.content.Context
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/** Live mirror of the relay's data plane. The relay is a dumb mirror: it
 *  only carries on/off. Names, home, rooms, and rules belong to the cloud
 *  and are read over HTTPS (see [CloudApi]). Connection is held at the app
 *  level (not per screen) so it survives navigation and dials before login
 *  has even returned; the UI is purely a view of this state. */
object Store {
    private const val TAG = "Store"
    private val scope = MainScope()

    /** One connection to the relay, for the whole process. Several live
     *  connections at once feed the cloud a stale mirror and it adopts that
     *  as the truth, which wipes what the user added. Only the flip of
     *  [configured] starts it. */
    private var remote: Remote? = null
    private val remoteLock = Any()

    /** Whether to run the relay connection; flipped on sign-in. The
     *  connection is anonymous, so nothing else waits on the account. */
    private val enabled = MutableStateFlow(false)

    var phase by mutableStateOf(Phase.Idle)
        private set

    /** Owned by Cloud, not the relay. The cloud is the only source of truth
     *  for these, so they survive any reconnect. */
    var home by mutableStateOf(HomeModel())
        private set

    /** The last automation run, for the hub status line. Also the breadcrumb
     *  for runs that happened while the app was closed. */
    var lastRun by mutableStateOf(life.komin.rules.lastRun(Sys.application))
        private set

    var configured by mutableStateOf(false)
        private set

    var loadError by mutableStateOf(false)
        private set

    var ttl by mutableStateOf(Cache.TTL_DEFAULT)
        private set

    // Debounces the cache writes: frames arrive tens of times a second while
    // live, and the cache only has to catch the last value.
    private val save = MutableStateFlow<String?>(null)

    @Volatile
    private var pairing = false

    private lateinit var db: Cache
    private lateinit var ui: Str

    /** key = "$strip:$ch". The optimistic intent; the live frame is ground
     *  truth and eventually agrees (then cleared). */
    private class Pending(val on: Boolean, val since: Long, val label: String, val onError: (String) -> Unit)
    private val pendingMap: SnapshotStateMap<String, Pending> = mutableStateMapOf()

    fun configure(ctx: Context, db: Cache) {
        this.db = db
        configured = db.configured
        /**
         * Read once here. Later changes to the flow are not picked up by this property.
         */
        ttl = db.ttl.flow.value
        ui = Str(Prefs.language(ctx))
        Sys.onNetwork { Sys.hub.onStatus() }
        enabled.onEach { go ->
            if (!go) {
                stopRemote()
                return@onEach
            }
            Log.d(TAG, "connect")
            phase = Phase.Syncing
            // Under the lock so two connects can't each create a Remote. A fresh one is started
            // only when none is running.
            remote = synchronized(remoteLock) {
                // A second connection exists, usually one left running from a
                // previous launch. Use that one: it has already adopted the
                // cloud's state and disturbing it shows up as a cleared list.
                val running = Remote.running()
                running ?: Remote(::mirror).also { it.start() }
            }
            remote?.let { r ->
                // Both reads must finish before their data is handed over.
                // Separate reads are what made the running connection list
                // nothing while a duplicate said it had devices.
                Cloud.loadHome {
                    // Runs in the loadHome callback, so Cache.wanted(home) sees the loaded home,
                    // not the one from before.
                    r.subscribe(CloudApi.tokenOrNull(), Cache.wanted(home), deviceSpecs())
                }
            }
            // The lists go back out on every hand-over. It keeps a second
            // connection from listing nothing after it takes over from one
            // that was replaced mid-connect.
            scope.launch {
                while (isActive) {
                    // The delay comes first, so the first resend is a minute after connecting.
                    delay(60_000)
                    remote?.subscribe(CloudApi.tokenOrNull(), Cache.wanted(home), deviceSpecs())
                }
            }
        }.launchIn(scope)
        // Automation runs on the relay connection, which only some accounts
        // have. Pushing the usual way works for everyone and gets the rules
        // to it the next time it comes online.
        configuredRules().onEach { Cloud.pushRules(it) }.launchIn(scope)
        /**
         * StateFlow conflates and skips equal values, so only the newest home JSON is written, and
         * an unchanged one is not written again. The initial null is filtered out.
         */
        save.filterNotNull().onEach { db.writeHome(ctx, it) }.launchIn(scope)
        if (configured) {
            home = Cloud.readCache(db)
            // A configured account with an empty cache is flagged at once. refresh() below still
            // tries the cloud.
            if (home.strips.isEmpty()) {
                loadError = true
            } else {
                // Rules survived the pass above only because the key already
                // existed here. On a reinstall or a second phone the key is
                // new, so the rules the account already has have to come
                // down. Done in the background, off this thread.
                afterAuthenticated {
                    sync()
                    // The lists were set before login, so the first
                    // subscribe went out without a token.
                    remote?.subscribe(CloudApi.tokenOrNull(), Cache.wanted(home), deviceSpecs())
                }
            }
            // Set after home is read from the cache, so the connect below subscribes with the
            // cached lists.
            enabled.value = true
        } else {
            phase = Phase.NeedsPairing
        }
        refresh()
    }

    /** Whatever will run automations. This is what decides whether they get
     *  to run here: the phone is the executor, while Cloud's own rule list
     *  is only needed for the account's other devices. The connection count
     *  was a bad test here, since a phone is a second connection too. A
     *  phone with this active would never run anything. */
    val relayOnline: Boolean get() = remote?.isOpen == true

    /** Enrolment and the cloud's rules need somewhere to aim. Without it the
     *  connection stays anonymous and everything else stays put. */
    private fun rules(): List<Rule> =
        // Only one relay is ever running, so this may as well live on Store.
        // It made the engine hard to test for no gain.
        Rules.engine.automations

    private fun configuredRules(): Flow<List<Rule>> =
        snapshotFlow { rules() }

    fun refresh() {
        // No sync during pairing.
        if (pairing) return
        runAfterLogin { afterAuthenticated { sync() } }
    }

    /** False offline, on a failed call, or when the cloud's grant has lapsed:
     *  Pro has to be active or the feature stays off. */
    fun checkGrant(done: (Boolean) -> Unit) {
        CloudApi.checkGrant(done)
    }

    /** What its caption shows. Tells "off" apart from "not reachable yet",
     *  which would otherwise both show up as the same RSSI. */
    fun relayInfo(): String? =
        phase.label.takeIf { it.isNotEmpty() }

    private fun sync() {
        phase = Phase.Syncing
        loadError = false
        CloudApi.getJson("home") { fetched ->
            when {
                // No response at all: a cached home still counts as live, and only an empty one is
                // an error.
                fetched == null ->
                    if (home.strips.isEmpty()) {
                        loadError = true
                        phase = Phase.Offline
                    } else phase = Phase.Live
                // Only reached with a non-null body, because the null case matches first.
                fetched.optString("error").isNotEmpty() ->
                    if (configured) {
                        // A failed read reports itself. It used to arrive
                        // lying, as an empty home, which was then persisted
                        // over everything that was cached.
                        loadError = true
                        phase = fetched.optString("error").let { code ->
                            when {
                                // Substring match, so any code containing "expired" maps to Trial,
                                // not only "trial_expired".
                                code == "trial_expired" || "expired" in code -> Phase.Trial
                                code == "bad_key" -> {
                                    // A rejected key ends the session: credentials are dropped and
                                    // the app falls back to pairing.
                                    CloudApi.drop()
                                    configured = false
                                    Phase.NeedsPairing
                                }
                                else -> Phase.Offline
                            }
                        }
                    } else phase = Phase.NeedsPairing
                else -> {
                    val fresh = Cloud.parse(fetched)
                    // The connection number went, so the 14-day nudge too.
                    // An account can have a phone setup online and still not
                    // be ready, and saying otherwise left the app looking
                    // broken for nobody's attention.
                    if (fresh.strips.isNotEmpty()) {
                        loadError = false
                        home = fresh
                        // The cloud owns the live set from here, so drop
                        // anything a reconnect can no longer vouch for.
                        Cache.light.retain(Cache.wanted(home))
                        Cache.motion.retain(Cache.wanted(home))
                        Cache.live.retain(Cache.wanted(home))
                        save.value = fresh.json.toString()
                    }
                    // When not configured, phase stays Syncing from the start of this call.
                    if (configured) phase = Phase.Live
                }
            }
        }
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
            // A device without a key is neither marked pending nor sent, since the body uses the
            // same key().
            val key = key(device) ?: continue
            pendingMap[key] = Pending(on, now, device.title(ui.ar), onError)
        }
        scope.launch {
            try {
                val body = JSONObject()
                    .put("keys", JSONArray(todo.mapNotNull { key(it) }))
                    .put("on", on)
                    .put("source", source)
                // A failed post reports here, but its pending entries stay until the live frame
                // agrees or they time out, which reports them again.
                CloudApi.post("switch", body)
            } catch (e: Exception) {
                onError(e.message ?: "")
            }
        }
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
            // Keys are "strip:channel". A missing or non-numeric channel falls back to 0, so
            // "a1:2" reads strip "a1" channel 2, and "a1" alone reads channel 0.
            val (id, ch) = parts[0] to (parts.getOrNull(1)?.toIntOrNull() ?: 0)
            val live = r.live[id]?.outlet(ch)?.on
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
    fun act(say: (String) -> Unit, ok: String? = null, then: () -> Unit = {}, block: suspend () -> Unit) {
        // then() runs only after block succeeds. A failure reports its message, or an empty string
        // if it has none.
        scope.launch {
            try {
                block()
                ok?.let(say)
                then()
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
    private fun num(id: String): Any = id.toLongOrNull() ?: id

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

}
