package life.komin.app

/**
 * Every piece of text the app shows, in both languages. Each property and method returns the
 * string for the language this instance was made with, so call sites read the same whichever
 * one is picked.
 */
class Str(private val ar: Boolean) {

    // ---- Sharing a home -------------------------------------------------------------------

    val kidDevices = t("Only certain devices", "أجهزة معيّنة بس")

    /** What each role can do, said plainly. */
    fun roleHelp(r: String) = when (r) {
        "view" -> t("Sees the state and usage only", "يشوف الحالة والاستهلاك بس")
        "full" -> t("Switches, schedules and settings; not the plan or the family", "يشغّل ويطفي ويعدّل المواعيد؛ مش الباقة ولا الأفراد")
        "kid" -> t("Only the devices you pick, no settings", "الأجهزة اللي تختارها بس، من غير إعدادات")
        else -> t("Everything, the plan and the family", "كل حاجة، والباقة والأفراد")
    }

    /**
     * inviteCode is the text shown once an invite has a code.
     */
    val inviteMember = t("Invite a member", "ادعُ عضو للبيت")
    /**
     * The 48-hour validity and the menu path exist only in this text; changing either elsewhere
     * means editing both languages here.
     */
    fun inviteCode(code: String) = t(
        "Code: $code — valid 48 hours. They enter it in Komin: Settings → Join a home.",
        "الكود: $code — صالح 48 ساعة. يكتبه في كومِن: الإعدادات ← انضم لبيت."
    )

    val familyOff = t("Family off on this plan", "الأفراد مطفية في الباقة دي")

    val removeMember = t("Remove this member?", "تشيل العضو ده؟")
    val joinHome = t("Join a home", "انضم لبيت")
    val joinCode = t("Code from the invitation", "الكود")
    val join = t("Join", "انضم")
    val leaveHome = t("Leave this home", "سيب البيت ده")
    /**
     * Same as memberOf: the role text is used as given.
     */
    fun joined(role: String) = t("You joined the home ($role)", "انضميت للبيت ($role)")
    /**
     * The role string is inserted exactly as passed in both languages; nothing here translates it.
     */
    fun memberOf(owner: String, role: String) =
        t("You're in $owner's home ($role)", "إنت في بيت $owner ($role)")

    // ---- Renaming a device ----------------------------------------------------------------

    val searchDevice = t("Find your device", "دوّر على جهازك")
    val otherName = t("Call it something else", "سمّها باسم تاني")

    // ---- The Family card ---------------------------------------------------------------

    val priceFree = t("Free", "مجانية")
    /**
     * Every member declared without a value here must be assigned before use.
     */
    val ownerBuys: String

    // ---- Timers ---------------------------------------------------------------------------

    fun timerAnswer(on: Boolean, what: String, min: Int): String {
        // Only 15, 30, 60 and 120 get spoken names. Any other count, e.g. 45, reads "45 min" / "45
        // دقيقة".
        val span = when (min) {
            15 -> t("15 minutes", "ربع ساعة")
            30 -> t("half an hour", "نص ساعة")
            60 -> t("an hour", "ساعة")
            120 -> t("2 hours", "ساعتين")
            else -> t("$min min", "$min دقيقة")
        }
        return if (on) t("$what will turn on in $span", "$what هيشتغل بعد $span")
               else t("$what will turn off in $span", "$what هيتقفل بعد $span")
    }

    /**
     * Used instead of a timer answer when a device set to always on would be switched off.
     */
    fun alwaysOnNoOff(name: String) =
        t("$name is set to always on. Turn that off on its page first.",
          "$name مضبوط دائم التشغيل. ألغِ ده من صفحته الأول.")

    // ---- Child lock, always-on and restarts -----------------------------------------------

    val childLock = t("Child lock", "قفل أطفال")
    val childLockOn: String
    val childLockOff: String
    val childLockSet: String
    val childLockUnset: String
    val alwaysOn: String
    val alwaysOnBody: String
    val alwaysHint: String
    val outlets: String
    val restart: String

    fun restartRouter(name: String) =
        t("Restart $name (off for 10 s)", "إعادة تشغيل $name (فصل 10 ثوانٍ)")

    val restarting: String
    val restartBody: String

    // ---- Power draw -----------------------------------------------------------------------

    fun drawing(w: String) = t("Drawing $w W", "بيسحب $w واط")
    fun looksLike(w: String, what: String) =
        t("Drawing $w W — looks like a $what", "بيسحب $w واط — غالبًا $what")
    val guessTap: String
    val addIt: String
    fun or(a: String, b: String) = t("$a or $b", "$a أو $b")

    // ---- Settings -------------------------------------------------------------------------

    val gHome: String
    val gNotifications: String
    val gAccount: String
    val gPrivacy: String
    val gAdvanced: String
    val tariffSet: String
    val tariffMissing: String
    val phoneNotifications: String
    val pushOnThisPhone: String
    val pushOff: String
    val pushNotConfigured: String
    val pushNoToken: String
    val safetyAlwaysOn: String
    val outageAlerts: String
    val sendTest: String
    val testSent: String
    val thisPhone: String
    val changePassword: String
    val currentPassword: String
    val newPassword: String
    val passwordChanged: String

    fun version(v: String) = t("Komin $v", "كومِن $v")

    val app: String

    // ---- Widgets --------------------------------------------------------------------------

    val widgetSignIn: String
    fun widgetSub(on: Int, at: String) = t("$on on · $at", "$on شغال · $at")
    val openApp: String
    val deviceGone: String
    val widgetOnTap: String
    val widgetOffTap: String
    val pickWidgetDevice: String
    val working: String
    val leftHome: String
    val cameHome: String

    fun presenceRan(name: String) = t("“$name” ran.", "اتشغّل «$name».")
    fun updatedAt(at: String) = t("Updated $at", "محدّث $at")
    /**
     * English has no zero case, so 0 reads "0 devices on". Arabic gives zero its own sentence and
     * uses the plural form for every count above one.
     */
    fun devicesOnCount(n: Int) = t(
        if (n == 1) "1 device on" else "$n devices on",
        when (n) {
            0 -> "مفيش جهاز شغال"
            1 -> "جهاز واحد شغال"
            else -> "$n أجهزة شغالة"
        }
    )

    fun stripsOnlineCount(on: Int, all: Int) =
        t("$on of $all strips online", "$on من $all مشتركات متصلة")
    val widgetNoScenes: String
    val stripTemps: String
    fun tempLimitsNote(warn: Int, cut: Int) =
        t("Warn at $warn° · cut at $cut°", "تحذير من $warn° · فصل عند $cut°")
    val noStripsYet: String
    val allOffNow: String
    fun thisMonthKwh(k: String) = t("This month: $k kWh", "الشهر ده: $k ك.و.س")
    fun topDevice(name: String) = t("Top: $name", "الأعلى: $name")
    val pickWidgetRoom: String
    val pickWidgetScene: String
    val pickWidgetDeviceSub: String
    /**
     * Unlike devicesOnCount there is no zero case, so 0 reads "0 devices" / "0 أجهزة".
     */
    fun devicesCount(n: Int) = t(
        if (n == 1) "1 device" else "$n devices",
        if (n == 1) "جهاز واحد" else "$n أجهزة"
    )

    // ---- Automations and presence ---------------------------------------------------------

    val automations: String
    val automationsSub: String
    val whenLeave: String
    val whenLeaveSub: String
    val whenArrive: String
    val whenArriveSub: String
    val arriveRestore: String
    val arriveRestoreNote: String
    val arriveNoneNote: String
    val arriveSceneNote: String
    val arriveEmptyNote: String
    val emptyScene: String
    val presenceRestored: String
    val awayEmpty: String
    val noHomePoint: String
    val youreHome: String
    val youreAway: String

    fun metersAround(m: Int) = t("$m m around home", "$m م حوالين البيت")
    fun meters(m: Int) = t("$m m", "$m م")

    val distance: String
    val homeIsHere: String
    val homeSet: String
    val noLocation: String
    val needAllTheTime: String
    val openLocationSettings: String
    val geofenceFailed: String
    val editAway: String
    val locationPrivacy: String

    // ---- Vacation -------------------------------------------------------------------------

    val vacation: String
    val vacationSub: String
    val whichDevices: String
    val vacationWhen: String

    fun sunsetTo(until: String) = t("Sunset to $until", "من المغرب لـ $until")

    val needHomeForSunset: String
    val sunrise: String
    val sunset: String

    /** The sun time with its offset; in Arabic the offset is said in words, before or after. */
    fun sunLine(sun: String, offset: Int): String {
        val sunName = prayerName(sun)
        // English puts the offset after the name with a plus or minus sign, e.g. offset -20 gives
        // the name followed by " − 20 min"; a zero offset adds nothing.
        if (!ar) {
            val shift = when {
                offset == 0 -> ""
                offset > 0 -> " + $offset min"
                else -> " − ${-offset} min"
            }
            return sunName + shift
        }
        // Arabic words match on the absolute value, so -30 and 30 both give "بنص ساعة"; the sign
        // only picks before or after below. Any other value, e.g. 45, falls back to "بـ 45 دقيقة".
        val shift = when (Math.abs(offset)) {
            15 -> "بربع ساعة"
            30 -> "بنص ساعة"
            60 -> "بساعة"
            120 -> "بساعتين"
            else -> "بـ ${Math.abs(offset)} دقيقة"
        }
        // A zero offset drops the shift entirely. Otherwise the sign picks the word, e.g. offset
        // -30 reads "قبل <name> بنص ساعة".
        return when {
            offset == 0 -> "مع $sunName"
            offset < 0 -> "قبل $sunName $shift"
            else -> "بعد $sunName $shift"
        }
    }

    val offsetLabel: String

    // ---- After a power cut ----------------------------------------------------------------

    val afterCut: String
    val afterCutSub: String
    val poOff: String
    val poOn: String
    val poLast: String

    // ---- Smart TVs ------------------------------------------------------------------------

    val smartTvs: String
    val tvsSub: String
    val tvsFound: String
    val addTv: String
    val tvAdded: String
    val noTvYet: String
    val tvSetupNote: String

    fun tvState(tv: TvItem): String {
        // Offline is checked first, so a TV that last reported power "on" but is offline still
        // shows Offline.
        if (!tv.online) {
            return t("Offline", "مش متصلة")
        }
        // The pairing hint is only appended while the TV is on. Any power value other than "on"
        // falls through to Standby.
        if (tv.power == "on") {
            return t("On", "شغالة") +
                if (!tv.paired) t(" · waiting for Allow", " · مستنية «سماح»") else ""
        }
        return t("Standby", "مطفية")
    }

    // ---- The household hub ----------------------------------------------------------------

    val homeHub = t("Home hub", "مركز البيت")
    val hubOnlineNow = t("Watching from here now", "شغّال من هنا دلوقتي")
    val hubOfflineNow = t("Not switching from here", "مش بيشغّل من هنا")

}
