package life.komin.app

/**
 * Holds every UI string in English or Arabic, chosen once by ar. Each lateinit property must be
 * assigned before it is read, or Kotlin throws UninitializedPropertyAccessException.
 */
class Str(private val ar: Boolean) {
    /**
     * Both texts are built before the choice, so any arguments appear in both.
     */
    private fun t(en: String, ar: String) = if (this.ar) ar else en

    fun tierN(n: Int) = t("Tier $n", "الشريحة $n")
    fun untilNext(k: Int) = t("$k kWh until the next tier", "باقي $k ك.و.س على الشريحة التالية")
    fun turnedOn(x: String) = t("$x turned on", "تم تشغيل $x")
    fun turnedOff(x: String) = t("$x turned off", "تم إطفاء $x")
    fun isOnAnswer(x: String) = t("$x is on", "$x يعمل")
    fun isOffAnswer(x: String) = t("$x is off", "$x مطفأ")
    fun usageAnswer(k: String) = t("Today so far: $k kWh", "اليوم حتى الآن: $k ك.و.س")
    fun nDevices(n: Int) = t("$n devices", "$n أجهزة")
    fun connected(s: Int, on: Int) = t("Connected · $s strip(s), $on online", "متصل · $s مشترك، $on متصل")
    /**
     * A null hi marks the open-ended top tier, so (200, null) gives "Over 200". A bounded range is
     * the same digits in both languages.
     */
    fun tierRange(lo: Int, hi: Int?) = hi?.let { t("$lo–$it", "$lo–$it") } ?: t("Over $lo", "أكثر من $lo")

    lateinit var tariff: String
    lateinit var tariffHint: String
    lateinit var account: String
    lateinit var signOut: String
    lateinit var plan: String
    lateinit var freePlan: String
    lateinit var signingIn: String
    lateinit var cantReachServer: String
    lateinit var somethingWrong: String
    /**
     * A blank device name falls back to a generic phrase in the active language.
     */
    fun otherPhoneTitle(name: String) =
        t("Your account is open on ${name.ifBlank { "another phone" }}",
          "حسابك مفتوح على ${name.ifBlank { "موبايل آخر" }}")
    fun otherPhoneBody(left: Int) =
        t("Voltix works on one phone at a time. Continue here and the other phone is signed out. Phone changes left this month: $left.",
          "فولتكس يعمل على موبايل واحد في نفس الوقت. إذا تابعت هنا سيُسجَّل خروج الموبايل الآخر. التغييرات المتبقية هذا الشهر: $left.")
    fun phoneLine(name: String, left: Int) =
        t("This phone: $name · $left phone changes left this month",
          "هذا الموبايل: $name · متبقي $left تغييرات هذا الشهر")
    fun hubStatus(n: Int, online: Int) =
        t("Home hubs: $online of $n online", "أجهزة البيت: $online من $n متصلة")
    lateinit var signedOutElsewhere: String
    lateinit var useThisPhone: String
    lateinit var tooManyPhones: String
    lateinit var serverAddress: String
    lateinit var noHub: String

    // Scenes
    lateinit var scenes: String
    lateinit var newScene: String
    lateinit var editScene: String
    lateinit var sceneName: String
    lateinit var sceneEmpty: String
    lateinit var sceneHint: String
    lateinit var keep: String
    lateinit var turnOn: String
    lateinit var turnOff: String
    lateinit var deleteScene: String
    lateinit var sceneSaved: String
    lateinit var sceneEmptyShort: String
    lateinit var longPressEdit: String
    fun sceneRan(name: String) = t("$name is on its way", "جارٍ تنفيذ $name")
    fun sceneSummary(on: Int, off: Int) =
        t("$on on · $off off", "$on تشغيل · $off إطفاء")
    /**
     * Only the "away" and "night" keys get translated built-in titles. Any other key, or null,
     * shows the stored name unchanged.
     */
    fun sceneTitle(key: String?, name: String): String = when (key) {
        "away" -> t("Away", "خارج البيت")
        "night" -> t("Night", "وضع الليل")
        else -> name
    }

    // Timers & schedules
    lateinit var timers: String
    lateinit var addSchedule: String
    lateinit var newSchedule: String
    lateinit var noSchedules: String
    lateinit var quickTimer: String
    lateinit var everyDay: String
    lateinit var atTime: String
    lateinit var whatHappens: String
    lateinit var pickDevices: String
    lateinit var orScene: String
    lateinit var repeatOn: String
    lateinit var timeLabel: String
    lateinit var scheduleSaved: String
    lateinit var weekdays: List<String>
    /**
     * Whole hours print as hours, so 120 gives "2 h" while 90 gives "90 min". 0 gives "0 min"
     * because it fails the >= 60 check.
     */
    fun minutes(n: Int) =
        if (n >= 60 && n % 60 == 0) t("${n / 60} h", "${n / 60} س") else t("$n min", "$n د")
    fun timerSet(name: String, m: Int) =
        t("$name turns off in ${minutes(m)}", "سيُطفأ $name بعد ${minutes(m)}")
    /**
     * Only true reads as On; both false and null fall to the Off text.
     */
    fun timerLine(on: Boolean?, what: String, at: String): String = when (on) {
        true -> t("On: $what at $at", "تشغيل $what الساعة $at")
        else -> t("Off: $what at $at", "إطفاء $what الساعة $at")
    }
    /**
     * null means no on/off action, so the line reads as running a scene.
     */
    fun scheduleLine(on: Boolean?, what: String): String = when (on) {
        true -> t("Turn on $what", "تشغيل $what")
        false -> t("Turn off $what", "إطفاء $what")
        null -> t("Run $what", "تنفيذ $what")
    }
    /**
     * Bit 0 is Monday through bit 6 Sunday, matching the order of dd. 0x7F (all seven bits) and
     * 0b11111 (Monday to Friday only) get their own labels. Other masks list the set days, so
     * 0b1000001 (65) gives "Mon Sun". Bits above 6 are ignored, and a mask of 0 gives an empty
     * string.
     */
    fun daysLabel(mask: Int): String {
        if (mask == 0x7F) return everyDay
        if (mask == 0b11111) return t("Mon–Fri", "الاثنين–الجمعة")
        val dd = if (ar) listOf("اثنين", "ثلاثاء", "أربعاء", "خميس", "جمعة", "سبت", "أحد")
        else listOf("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun")
        return (0..6).filter { mask and (1 shl it) != 0 }.joinToString(" ") { dd[it] }
    }

    // Protection
    lateinit var protection: String
    lateinit var protectionBody: String
    lateinit var protectionOn: String
    lateinit var voltRange: String
    lateinit var tempLimits: String
    lateinit var temperature: String
    lateinit var tempHigh: String
    lateinit var tempDanger: String
    fun tempOf(c: Int) = t("$c °C", "$c °م")

    // Alerts
    lateinit var alerts: String
    lateinit var noAlerts: String
    lateinit var markRead: String
    lateinit var safetyChannel: String

    lateinit var insecureServer: String
    lateinit var hubPairClosed: String
    lateinit var untilNextBody: String
    lateinit var setRates: String
    lateinit var byRoom: String
    lateinit var measuredNote: String
    lateinit var days: List<String>
    lateinit var pro: String
    lateinit var monthly: String
    lateinit var yearly: String
    lateinit var lifetime: String
    lateinit var bestValue: String
    lateinit var proFeatures: List<String>
    lateinit var startTrial: String
    lateinit var subscribe: String
    lateinit var payWith: String
    lateinit var playHint: String
    lateinit var billingSoon: String
    lateinit var legal: String
    lateinit var price: String
    lateinit var listening: String
    lateinit var heard: String
    lateinit var tapToSpeak: String
    lateinit var trySaying: String
    lateinit var typeCommand: String
    lateinit var send: String
    lateinit var voiceExamplesEn: List<String>
    lateinit var voiceExamplesAr: List<String>
    lateinit var micDenied: String
    lateinit var noRecognizer: String
    lateinit var notUnderstood: String
    lateinit var whichOne: String
    lateinit var undo: String
    lateinit var speakOn: String
    lateinit var speakOff: String
    lateinit var replay: String
    lateinit var speaking: String
    lateinit var voiceMissing: String
    lateinit var installVoice: String
    lateinit var speechArabic: String
    lateinit var speechEnglish: String
    lateinit var settings: String
    lateinit var language: String
    lateinit var langSystem: String
    lateinit var langAuto: String
    lateinit var tariffShort: String
    lateinit var server: String
    lateinit var serverBody: String
    lateinit var host: String
    lateinit var port: String
    lateinit var token: String
    lateinit var save: String
    lateinit var test: String
    lateinit var saved: String
}
