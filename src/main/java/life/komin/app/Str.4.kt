package life.komin.app

/** All user-facing wording, in English and Arabic. */
class Str {
    // ---- Alert titles ----
    fun alertTitle(kind: String) = when (kind) {
        "payment_approved" -> t("Your plan is active", "تم تفعيل باقتك")
        "device_changed" -> t("A different device on this outlet?", "جهاز تاني على المخرج؟")
        "appliance_strain" -> t("An appliance is working harder", "جهاز بيشتغل أكتر من عادته")
        "power_cut" -> t("Power was cut and is back", "الكهربا قطعت ورجعت")
        "over_temp" -> t("Overheating: outlet cut", "سخونة زائدة: تم فصل المخرج")
        "temp_warning" -> t("Outlet getting hot", "المخرج يسخن")
        "auto_off" -> t("Done, switched off", "خلّص واتقفل")
        "button_blocked" -> t("Strip button ignored", "تم تجاهل زر المشترك")
        "new_device" -> t("A new device on your strip", "جهاز جديد على المشترك")
        "payment_rejected" -> t("We couldn’t confirm your transfer", "مقدرناش نأكد التحويل")
        "strip_online" -> t("Strip is back", "المشترك رجع")
        "strip_offline" -> t("Strip went offline", "المشترك فصل")
        "under_voltage" -> t("Low voltage: power cut", "جهد منخفض: تم فصل الكهرباء")
        "over_voltage" -> t("High voltage: power cut", "جهد مرتفع: تم فصل الكهرباء")
        "recovered" -> t("Back to normal", "عاد للوضع الطبيعي")
        "hub_offline" -> t("Home hub is offline", "بوابة البيت مش متصلة")
        "hub_online" -> t("Home hub is back", "بوابة البيت رجعت")
        else -> kind
    }

    /**
     * Unlike alertTitle, which falls back to the raw kind, an unlisted kind gets an empty body
     * here.
     */
    fun alertBody(a: AlertItem): String {
        // When the alert carries no value, v becomes an empty string, so the templates below show
        // a blank where the number would go instead of the text "null".
        val v = a.value?.fmt0().orEmpty()
        // The unit of v depends on the kind: watts for device kinds, °C for temperature kinds,
        // percent for appliance_strain, volts for voltage kinds and minutes for power_cut.
        return when (a.kind) {
            "payment_approved" -> t("We received your transfer and your plan is on. Thank you!",
                "وصلنا التحويل وباقتك شغالة دلوقتي. شكرًا!")
            "payment_rejected" -> t("If you did transfer, contact support with the transfer reference.",
                "لو حوّلت فعلًا، كلّم الدعم ومعاك رقم التحويل.")
            "device_changed" -> t(
                "Outlet ${a.outlet} draws $v W, unlike its device. Swapped it? Change it here.",
                "مخرج ${a.outlet} بيسحب $v واط، مش زي جهازه. غيّرت الجهاز؟ غيّره من هنا.")
            "temp_warning" -> t(
                "Outlet ${a.outlet} is at $v °C. Check the plug is fully in.",
                "المخرج ${a.outlet} حرارته $v °م. تأكد أن القابس مثبت جيدًا.")
            "over_temp" -> t(
                "Outlet ${a.outlet} reached $v °C and was switched off.",
                "المخرج ${a.outlet} وصل $v °م وتم إطفاؤه.")
            "auto_off" -> t(
                "Outlet ${a.outlet}: the appliance finished, so it was switched off.",
                "مخرج ${a.outlet}: الجهاز خلّص شغله، فكومِن قفله.")
            "new_device" -> t(
                "Outlet ${a.outlet} draws $v W. Name it to keep track of it.",
                "مخرج ${a.outlet} بيسحب $v واط. سمّيه عشان تتابعه.")
            "button_blocked" -> t(
                "Child lock is on: someone pressed the strip’s button and it was switched back.",
                "قفل الأطفال مفعّل: حد ضغط زر المشترك ورجّعناه زي ما كان.")
            "strip_offline" -> t("The strip lost its connection — a power cut at that socket, or Wi\u2011Fi.",
                "المشترك مش متصل — ممكن الكهرباء قطعت عنه أو الواي فاي.")
            "strip_online" -> t("The strip is connected again.", "المشترك متصل تاني.")
            "hub_offline" -> t("Power or internet may be down at home. You’ll be told when it’s back.",
                "ممكن الكهرباء أو النت قطع في البيت. هنبلغك لما يرجع.")
            "hub_online" -> t("Your home is connected again.", "البيت متصل تاني.")
            "appliance_strain" -> t(
                "For 3 days it ran $v% of its usual time. Worth a look: door seal, filter, airflow.",
                "بقاله 3 أيام شغال $v% من وقته المعتاد. يستاهل تبص عليه: الكاوتش، الفلتر، التهوية.")
            "under_voltage", "over_voltage" -> t(
                "Mains at $v V. All outlets were switched off.",
                "الجهد $v فولت. تم إطفاء كل المخارج.")
            // With an outlet it was a temperature recovery, otherwise the mains voltage recovered.
            "recovered" -> if (a.outlet != null) t(
                "Outlet ${a.outlet} cooled down to $v °C.",
                "المخرج ${a.outlet} برد إلى $v °م.")
            else t("Mains back to $v V. Switch devices on when you’re ready.",
                "عاد الجهد إلى $v فولت. شغّل الأجهزة عندما تريد.")
            "power_cut" -> t("It was off for $v min.", "قطعت $v دقيقة.")
            else -> ""
        }
    }

    // ---- Navigation ----
    val navPower = t("Power", "الكهربا")
    val navTimes = t("Times", "المواعيد")
    val navFamily = t("Family", "العيلة")

    // ---- Home ----
    val todayAtHome = t("Today at home", "النهارده في البيت")
    val noCutToday = t("No power cuts today", "مفيش هبوط كهرباء النهارده")
    /**
     * The time is passed in as a preformatted string and is shown after the middle dot.
     */
    fun cutToday(min: Int, at: String) =
        t("Power was cut for $min min · $at", "الكهربا قطعت $min دقيقة · $at")
    /**
     * Both ends go through fmt0, the same formatting alertBody uses for values, so the range
     * matches the numbers shown in alerts.
     */
    fun voltRange(min: Double, max: Double) =
        t("Voltage today: ${min.fmt0()}–${max.fmt0()} V",
            "الجهد النهارده: بين ${min.fmt0()} و ${max.fmt0()} فولت")
    fun applianceHarder(name: String) =
        t("$name is running more than usual", "$name شغالة أكتر من العادي")
    /**
     * Both numbers are whole percentages and are inserted as given. For example, dutyLine(60, 40)
     * reads "Running 60% of the time instead of 40%."
     */
    fun dutyLine(now: Int, usual: Int) =
        t("Running $now% of the time instead of $usual%.",
            "شغالة $now% من الوقت بدل $usual%.")
    /**
     * Here the wattage arrives already formatted as a string, while alertBody formats the raw
     * value itself with fmt0.
     */
    fun outletNewDevice(n: Int, w: String) =
        t("Outlet $n draws $w W", "مخرج $n بيسحب $w واط")
    val nameIt = t("Name it", "سمّيه")
    val notNow = t("Not now", "بعدين")
    /**
     * Minutes come first and the voltage threshold second, so tooLowFor(5, 180) reads "Under 180 V
     * for 5 min". tooHighFor below uses the same order.
     */
    fun tooLowFor(min: Int, v: Int) = t("Under $v V for $min min", "تحت $v فولت لمدة $min دقيقة")
    fun tooHighFor(min: Int, v: Int) = t("Over $v V for $min min", "فوق $v فولت لمدة $min دقيقة")
    val hubRunning = t("Everything’s running", "كل حاجة شغالة")
    val hubDown = t("The home hub is offline, so live readings can lag. Your schedules and the daily report still run sealed at home.",
        "بوابة البيت مش متصلة، فالقياسات اللحظية ممكن تتأخر. جداولك وتقريرك اليومي لسه شغالين جوه البيت.")
    val thisWeek = t("Plan usage", "استهلاك الباقة")

    // ---- Power screen ----
    val powerTitle = t("Power today", "قياس الكهرباء")
    val voltageToday = t("Voltage today", "الجهد النهارده")
    val voltSteady = t("Steady and within range. Nothing to worry about.", "مستقر وضمن الحدود. مفيش داعي للقلق.")
    val noVoltYet = t("Voltage will appear once the hub reports data.", "هيظهر الجهد أول ما البوابة تبعت قياسات.")

    // ---- Dips ----
    val cutLog = t("Power cuts", "هبوط الكهرباء")
    /**
     * The 30-day window matches the one stated in cutsSummary below, so both messages describe the
     * same period.
     */
    val noCuts = t("No dips in the last 30 days", "مفيش هبوط خلال آخر 30 يوم")
    fun cutsSummary(n: Int, total: Int, longest: Int) =
        t("$n cuts in 30 days · $total min in all · longest $longest min",
            "$n مرات في 30 يوم · $total دقيقة كلها · أطولها $longest دقيقة")
    fun minutesShort(m: Int) = t("$m min", "$m د")
    val startEstimated = t("When it started isn't reported, so time and length are estimated from when the bridge reconnected.",
        "وقت القطع مش بيوصل، فالمدة بتتحسب من وقت رجوع الاتصال.")
    val usageAndReport = t("Usage & report", "الاستهلاك والتقرير")

    // ---- Health ----
    val healthTitle = t("Home health", "صحة البيت")
    val healthIntro = t("Everything in the house and how steady the power is.", "كل أجهزة البيت ودرجة استقرار الكهرباء.")
    val healthNone = t("Not enough data yet to judge.", "لسه مفيش بيانات كفاية للحكم.")
    val healthOk = t("Looking okay", "الوضع مطمّن")
    val healthHarder = t("Some appliances are working harder", "في أجهزة بتشتغل أكتر من العادي")
    fun learning(days: Int) = t("Learning its usual: $days more days", "بيتعلم عادته: باقي $days أيام")

    // ---- Plan ----
    val startsOften = t("Your power cuts often. This plan isn't designed to keep sockets running through them.",
        "الكهربا بتقطع كتير. الباقة دي مش مصممة لإبقاء المخارج شغالة معاها.")
    val notInPlan = t("Not included in your plan", "مش ضمن باقتك")
    val seePlans = t("See 4 plans", "شوف الـ4 باقات")

    // ---- Rules ----
    val smartRules = t("Smart rules", "قواعد ذكية")
    val restoreDelay = t("After a power cut", "بعد انقطاع الكهرباء")
    val restoreDelayHelp = t("You choose whether sockets stay locked until you switch them on.", "تختار إن كانت المخارج تفضل مقفولة لحد ما تشغّلها انت.")
    /**
     * Only exactly 0 gives "Right away". Every other value, negative ones included, is shown as
     * "After N min".
     */
    fun restoreDelayValue(min: Int) = if (min == 0) t("Right away", "على طول")
        else t("After $min min", "بعد $min دقايق")
    val offWhenDone = t("Switch off when done", "طفّي لما يخلّص")
    val offWhenDoneHelp = t("When a device keeps drawing less for a while, it switches itself off.",
        "لما الجهاز يفضل سحبه شوية لفترة، كومِن يقفله لوحده.")
    /**
     * The wattage is a preformatted string and the duration is in whole minutes.
     */
    fun offWhenDoneValue(w: String, min: Int) = t("Under $w W for $min min", "تحت $w واط لمدة $min دقيقة")
    val withPrayer = t("With prayer times", "مع مواقيت الصلاة")

    // ---- Prayer ----
    val prayerFajr = t("Fajr", "الفجر")
    val prayerDhuhr = t("Dhuhr", "الظهر")
    val prayerAsr = t("Asr", "العصر")
    val prayerMaghrib = t("Maghrib", "المغرب")
    val prayerIsha = t("Isha", "العشاء")
    private val sunrise = t("Sunrise", "الشروق")
    private val sunset = t("Sunset", "الغروب")
    /**
     * An unknown key is returned unchanged, as alertTitle does for kinds. Sunrise and sunset
     * labels are private, so this function is the only way to reach them.
     */
    fun prayerName(k: String) = when (k) {
        "fajr" -> prayerFajr; "dhuhr" -> prayerDhuhr; "asr" -> prayerAsr
        "maghrib" -> prayerMaghrib; "isha" -> prayerIsha
        "sunrise" -> sunrise; "sunset" -> sunset; else -> k
    }

    // ---- Family ----
    val familyTitle = t("Family", "العيلة")
    val familyIntro = t("Choose who else can use your home.", "اختار مين كمان يقدر يستخدم بيتك.")

    // ---- Roles ----
    val roleOwner = t("Owner", "المالك")
    val roleFull = t("Full control", "تحكم كامل")
    val roleKid = t("Kid", "طفل")
    val roleView = t("View only", "مشاهدة بس")
    /**
     * Any role string other than owner, full or kid, including an unknown or misspelled one, is
     * labelled View only. This picks wording only and grants nothing.
     */
    fun roleName(r: String) = when (r) {
        "owner" -> roleOwner; "full" -> roleFull; "kid" -> roleKid; else -> roleView
    }
}
