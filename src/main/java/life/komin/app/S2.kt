/*
 * Holds every user-facing text of the app in English and in Arabic, chosen once by the `ar` flag
 * passed to the constructor. Plain labels are `val`s, so each is resolved when the instance is
 * built. Switching language therefore needs a new instance, and an existing one never changes.
 * Texts that depend on counts, names or readings are functions that fill templates. Several of
 * them share the helpers `minutes`, `days`, `times` and `duration`, which apply Arabic number
 * agreement (distinct forms for one, two, three to ten, and above ten) and simpler English
 * plurals.
 */
package life.komin.app

/**
 * The app's strings, in English or in Arabic.
 */
class S2(val ar: Boolean) {
    /** The Arabic text when the app speaks Arabic, else the English one. */
    private fun pick(en: String, ar: String): String = if (this.ar) ar else en

    /**
     * `pick` takes both texts as ordinary arguments, so both strings are built before one is
     * chosen. In templates that call `minutes` or `duration`, the helper already follows `ar`, so
     * whichever template is kept contains the matching language.
     */
    val w = pick("W", "واط")
    val v = pick("V", "فولت")
    val kwh = pick("kWh", "ك.و.س")

    /**
     * The three hub texts describe its states: running, stopped, or not set up. `serverDown`
     * covers the account side failing, which is separate from the hub.
     */
    val home = pick("Home", "البيت")
    val hubRunning = pick("Home server on", "سيرفر البيت شغال")
    val hubDown = pick("Home server off", "سيرفر البيت واقف")
    val hubNone = pick("No home server", "مفيش سيرفر للبيت")
    val serverDown = pick("Can't reach the account", "مش واصل للحساب")

    val todayAtHome = pick("Today at home", "النهارده في البيت")

    /** When it isn't about one device but about the whole home. */
    val wholeHome = pick("the whole home", "البيت كله")
    val noCutToday = pick("No power cut today", "الكهربا ماقطعتش النهارده")
    val nameIt = pick("Name it", "سمّيه")
    val notNow = pick("Not now", "مش دلوقتي")
    val addStrip = pick("Add a strip", "ضيف مشترك")

    /** The strip's name in a room; a number only from the second strip on. */
    fun stripOf(room: String, n: Int = 0): String =
        if (n > 1) pick("$room strip $n", "مشترك $room $n")
        else pick("$room strip", "مشترك $room")

    /**
     * Takes the wattage as an already formatted string, so the caller decides rounding and
     * decimals. The count `on` is inserted as is, with no singular form for one.
     */
    fun onW(on: Int, w: String): String = pick("$on on · $w W", "$on شغالين · $w واط")

    val allOff = pick("All off", "اطفي الكل")
    val off = pick("Off", "مطفي")

    // --- The operations ---
    val sayHint = pick(
        "Say: switch the AC off in an hour",
        "قول: اقفل التكييف بعد ساعة",
    )
    val talk = pick("Talk", "اتكلم")
    val scenes = pick("Scenes", "الأوضاع")
    val scenesSub = pick("One tap, several devices", "دوسة واحدة، كذا جهاز")
    val monthReport = pick("This month's report", "تقرير الشهر")

    val hubFound = pick("Strips the home server found", "مشتركات لقاها سيرفر البيت")

    val putIn = pick("Tap a room to put it there", "دوس على أوضة علشان تحطه فيها")

    // --- The device sheet ---
    val voltage = pick("Voltage", "الجهد")
    val temperature = pick("Temperature", "الحرارة")
    val wifi = pick("Wi-Fi", "الواي فاي")
    val nameDevice = pick("name the device", "سمّي الجهاز")
    val nothingOn = pick("Nothing plugged in", "من غير جهاز")

    // --- Remembering the state ---
    val whenPowerBack = pick("When the power comes back", "لما الكهربا ترجع")
    val restOff = pick("the rest off", "الباقي مطفي")
    val restLast = pick("the rest as they were", "الباقي زي ما كان")
    val restOn = pick("the rest on", "الباقي يشتغل")
    val lockButtons = pick("Lock the strip's buttons", "قفل زراير المشترك")
    val lockedNote = pick(
        "Locked · if someone presses, the outlet goes back as it was",
        "مقفول · لو حد داس، المخرج بيرجع زي ما كان",
    )
    val unlockedNote = pick(
        "Off · the buttons on the strip work",
        "مش مقفول · زراير المشترك شغالة",
    )
    val moreAbout = pick("More about this strip", "تفاصيل المشترك")

    fun stripOutlet(strip: String, n: Int): String =
        pick("$strip · outlet $n", "$strip · مخرج $n")

    val changeDevice = pick("Change device", "غيّر الجهاز")
    val isOn = pick("On", "شغال")
    fun onFor(d: String): String = pick("On for $d", "شغال من $d")

    // --- Coming back after a cut ---
    val backHelp = pick(
        "The AC and the fridge are better off waiting a little, so the compressor isn't hurt if the power comes back and goes again.",
        "التكييف والتلاجة يستحسن يستنوا شوية، علشان الكمبريسور مايتأذيش لو الكهربا رجعت وقطعت تاني.",
    )
    /**
     * Three labels in a fixed order: off, on, as it was. Any code that maps a stored mode to a
     * position in this list depends on that order.
     */
    val backModes = listOf(
        pick("Off", "مطفي"),
        pick("On", "يشتغل"),
        pick("As it was", "زي ما كان"),
    )
    val backModeNote = pick("For the whole strip", "ده للمشترك كله")
    fun backNow(name: String): String = pick("$name at once", "$name فورًا")
    /**
     * The delay wording comes from `minutes`. For example, 2 gives the Arabic dual form and 5
     * gives "5 minutes" in English.
     */
    fun backAfter(name: String, min: Int): String =
        pick("$name after ${minutes(min)}", "$name بعد ${minutes(min)}")

    // --- Turning off when it's done ---
    val startsAfter = pick("Starts after", "يشتغل بعد")
    val offWhenDone = pick("Switch it off when it's done", "اقفله لما يخلص")
    val offAfter = pick("Switch off after", "اقفله بعد")
    /**
     * The threshold `w` is a preformatted string, while the duration `m` goes through `minutes`
     * for agreement. For example, ("5", 3) in English reads "If it draws under 5 W for 3 minutes,
     * …".
     */
    fun offWhenDoneSub(w: String, m: Int) = pick(
        "If it draws under $w W for ${minutes(m)}, it switches off and you get a notification.",
        "لو سحب أقل من $w واط لمدة ${minutes(m)}، يتقفل ويوصلك إشعار.",
    )
    /**
     * Pairs a length in minutes with its label, so a chosen entry gives both the number to store
     * and the text to show. The Arabic labels use words for quarter hour, half hour, hour and two
     * hours instead of digits.
     */
    val timers = listOf(
        15 to pick("15 min", "ربع ساعة"),
        30 to pick("30 min", "نص ساعة"),
        60 to pick("1 hour", "ساعة"),
        120 to pick("2 hours", "ساعتين"),
    )

    fun weekKwh(k: String): String = pick("$k kWh this week", "$k ك.و.س الأسبوع ده")

    // --- The device's menu ---
    val fixedOrPrayer = pick("Fixed times or with the prayers", "مواعيد ثابتة أو بالصلاة")

    val healthAndUse = pick("How it's doing and what it uses", "حالة الجهاز واستهلاكه")

    val normal = pick("Normal", "طبيعي")
    val needsLook = pick("Needs a look", "محتاجة نظرة")

    val learningShort = pick("Still learning its usual", "لسه بيتعلّم الطبيعي بتاعه")

    val alwaysOn = pick("Always on", "شغال على طول")
    val alwaysOnSub = pick(
        "Never switched off from the app, a scene or a schedule (the router, the fridge).",
        "مايتقفلش من الأبلكيشن ولا وضع ولا ميعاد (الراوتر، التلاجة).",
    )
    val restart = pick("Restart (off 10 s, then on)", "ريستارت (يطفي 10 ثواني ويرجع)")
    val removeDevice = pick("Remove from this outlet", "شيله من المخرج ده")

    val notInPlan = pick("Not in your plan", "مش في باقتك")

    fun accessOf(name: String): String = pick("$name's access", "صلاحية $name")

    val drawsNothing = pick("Not drawing anything now", "مش بيسحب حاجة دلوقتي")

    // --- Naming the device that's on a strip ---
    val searchHint = pick("Search: fridge, charger, heater…", "دوّر: تلاجة، شاحن، سخان…")
    val probably = pick("From what it draws, probably one of these", "من استهلاكه، غالبًا واحد من دول")
    val groupCool = pick("Cooling and heating", "تكييف وتدفئة")
    val groupKitchen = pick("Kitchen", "مطبخ")
    val groupScreens = pick("Screens and internet", "شاشات ونت")
    val groupCharge = pick("Charging and light", "شحن ونور")
    val otherDevice = pick("Another device", "جهاز تاني")
    val typeItsName = pick("Type its name", "اكتب اسمه بنفسك")
    val deviceName = pick("Device name", "اسم الجهاز")
    val nameExample = pick("e.g. coffee machine", "مثلًا: ماكينة القهوة")
    fun saveAs(x: String): String = pick("Save: $x", "احفظ: $x")
    val pickOne = pick("Pick a device", "اختار جهاز")
    val noFreeOutlet = pick(
        "Every outlet in this room is taken. Add a strip first.",
        "كل المخارج في الأوضة دي مليانة. ضيف مشترك الأول.",
    )

    // --- Devices we talk to directly ---
    val addDevice = pick("Add a device", "ضيف جهاز")
    val tvs = pick("TVs", "التلفزيونات")
    val tv = pick("TV", "تلفزيون")

    /**
     * Only the strip count gets a singular form. With (1, 2, "40") the English text is "1 strip ·
     * 2 on · 40 W", and with 3 strips it is "3 strips · …".
     */
    fun roomSub(strips: Int, on: Int, w: String): String = pick(
        "${if (strips == 1) "1 strip" else "$strips strips"} · $on on · $w W",
        "${if (strips == 1) "مشترك واحد" else "$strips مشتركات"} · $on شغالين · $w واط",
    )
    /**
     * Both room helpers put the room name straight into the sentence, so the name must already be
     * in the display language.
     */
    fun roomAllOff(room: String): String =
        pick("Switch the whole $room off", "اطفي $room كلها")
    fun roomIsOff(room: String): String =
        pick("The whole $room is off", "$room كلها مطفية")

    /** The summary of a strip: outlets, free outlets and the voltage. */
    fun outletsVolt(free: Int, v: String?): String {
        // The free-outlet part is added only when at least one outlet is free. A value of 0 or
        // less drops it completely.
        val freePart = if (free > 0) pick(" · $free free", " · $free فاضيين") else ""
        // The voltage part appears only for a non-null reading. The Arabic version also puts the
        // word for voltage before the number.
        val voltPart = if (v != null) pick(" · $v V", " · الجهد $v فولت") else ""
        // The outlet count of four is fixed in the text and is not passed in. With free = 2 and v
        // = "228", the English text is "4 outlets · 2 free · 228 V".
        return pick("4 outlets$freePart$voltPart", "4 مخارج$freePart$voltPart")
    }
    fun roomToday(room: String): String = pick("$room today", "$room النهارده")
    val tvReachable = pick("On the Wi-Fi", "على الواي فاي")
    val tvUnreachable = pick("Not reachable", "مش متاح")
    val pressHoldOpen = pick("Tap to switch · hold to open", "دوسة تشغّل وتطفي · ضغطة طويلة تفتح الجهاز")

    val homeServer = pick("Home server", "سيرفر البيت")
    val connected = pick("Running and linked to your account", "شغال ومتصل بحسابك")
    val notConnected = pick("Not reaching your account", "مش واصل لحسابك")

    /**
     * Expects `ago` to be already worded, for example by `ago()`. The strip and device counts are
     * inserted without any singular handling.
     */
    fun lastSync(ago: String, strips: Int, devices: Int): String = pick(
        "Last sync $ago · $strips strips · $devices devices",
        "آخر مزامنة $ago · $strips مشترك · $devices أجهزة",
    )

    val offlineHead = pick(
        "The internet is off, and the home runs as usual",
        "النت فاصل، والبيت شغال عادي",
    )
    val offlineSub = pick(
        "The server keeps the schedules and the protection by itself. As soon as the internet is back, it sends everything that happened.",
        "السيرفر ماسك المواعيد والحماية لوحده. أول ما النت يرجع، بيبعت كل اللي حصل.",
    )

    // --- Without internet ---
    val tryOffline = pick("Try it: internet off", "جرّب: النت فاصل")
    val tryOfflineSub = pick("See what keeps working", "شوف إيه اللي بيفضل شغال")
    val keepsWorking = pick("Keeps working without internet", "بيفضل شغال من غير نت")
    /**
     * Two fixed lists split features into those that go on without internet and, in `waits` below,
     * those that wait for it. Callers show them as groups, so each item belongs to exactly one
     * list.
     */
    val keeps = listOf(
        pick("Protection from high and low voltage and heat", "الحماية من الجهد العالي والواطي والسخونة"),
        pick("The strip's button lock", "قفل زراير المشترك"),
        pick("Schedules and scenes, prayer-time ones too", "المواعيد والأوضاع، حتى المرتبطة بالصلاة"),
        pick("Power coming back with the minutes you chose", "رجوع الكهربا بالدقايق اللي اخترتها"),
        pick("Control from your phone on the home Wi-Fi", "التحكم من موبايلك وانت على واي فاي البيت"),
    )
    val waitsNet = pick("Waits for the internet", "بيستنى النت يرجع")
    val waits = listOf(
        pick("Control from outside the home", "التحكم من برّه البيت"),
        pick("Notifications on the phone and the watch", "الإشعارات على الموبايل والساعة"),
        pick("Power and health reports (sent when it's back)", "تقارير الكهربا والصحة (بتتبعت لما يرجع)"),
    )

    val homeComputer = pick("Home computer", "كمبيوتر البيت")
    val linkThisPc = pick("Link the PC on this Wi-Fi", "اربط الكمبيوتر اللي على الواي فاي ده")
    val unlink = pick("Unlink this PC", "فك ربط الكمبيوتر")

    fun memberOf(owner: String, role: String): String =
        pick("You're in $owner's home ($role)", "إنت في بيت $owner ($role)")

    // --- Power ---
    val powerTitle = pick("Power at home", "الكهربا في البيت")
    val powerSub = pick("Voltage and cuts, from the strips themselves", "الجهد والانقطاع، من المشتركات نفسها")

    /**
     * The period labels in order: today, week, month. A selected index would point into this
     * order.
     */
    val periods = listOf(pick("Today", "النهارده"), pick("Week", "الأسبوع"), pick("Month", "الشهر"))

    val powerCut = pick("Power was cut", "الكهربا قطعت")
    /**
     * Arabic has its own forms for zero, one and two. Three to ten use the plural noun, and above
     * ten the number comes with the singular noun, for example 11 gives "11 مرة".
     */
    fun times(n: Int): String = when {
        ar && n == 0 -> "ولا مرة"
        ar && n == 1 -> "مرة"
        ar && n == 2 -> "مرتين"
        ar && n in 3..10 -> "$n مرات"
        ar -> "$n مرة"
        // English gives words for zero and one, and "n times" from two on. A negative n also falls
        // through to "n times".
        n == 0 -> "never"
        n == 1 -> "once"
        else -> "$n times"
    }
    val lastCuts = pick("Latest cuts", "آخر الانقطاعات")
    val stripsCameBack = pick("the strips came back by themselves", "المشتركات رجعت لوحدها")

    /**
     * Same Arabic agreement as `times`. English has no special zero case, so 0 gives "0 days"
     * while 1 gives "1 day".
     */
    fun days(n: Int): String = when {
        ar && n == 0 -> "ولا يوم"
        ar && n == 1 -> "يوم"
        ar && n == 2 -> "يومين"
        ar && n in 3..10 -> "$n أيام"
        ar -> "$n يوم"
        n == 1 -> "1 day"
        else -> "$n days"
    }

    val noVoltYet = pick(
        "No readings yet: the strips report the voltage every few minutes.",
        "لسه مفيش قراءات: المشتركات بتبعت الجهد كل كام دقيقة.",
    )
    val complaintPdf = pick("Report for the electricity company (PDF)", "تقرير للشكوى لشركة الكهربا (PDF)")

    /**
     * The length comes from `duration`, so 45 shows as minutes and 135 as "2 hours 15 min" in
     * English.
     */
    fun cutFor(min: Int): String = pick("Power was cut for ${duration(min)}", "الكهربا قطعت ${duration(min)}")

    /**
     * When `places` is blank, only the return time is shown. Otherwise the places follow after a
     * separator dot.
     */
    fun cutBack(at: String, places: String): String =
        if (places.isBlank()) pick("Back at $at.", "رجعت $at.")
        else pick("Back at $at · $places", "رجعت $at · $places")
    val noCuts = pick("No power cuts in this period.", "الكهربا ماقطعتش في الفترة دي.")

    val today = pick("Today", "النهارده")
    val yesterday = pick("Yesterday", "إمبارح")

    val loading = pick("Loading…", "بيحمّل…")

    // --- Appliance health ---
    val appHealth = pick("Appliance health", "صحة الأجهزة")
    val itsState = pick("Its state", "حالتها")
    val stateHarder = pick("Needs a look", "محتاجة نظرة")
    val stateOk = pick("Normal", "طبيعية")
    val stateLearning = pick("Still learning", "لسه بتتعلّم")

    /**
     * Builds on `days`, so 2 gives the Arabic dual and 1 gives "1 day" in English.
     */
    fun learningDays(n: Int): String = pick(
        "It needs ${days(n)} more to learn what's normal for it.",
        "محتاجة ${days(n)} كمان علشان تعرف الطبيعي بتاعها.",
    )

    val harderWhy = pick(
        "The motor runs longer to cool. Usually the door seal or dust on the coil at the back.",
        "الموتور بقى يشتغل وقت أطول عشان يبرّد. ده بيحصل غالبًا من كاوتش الباب أو تراب على الشبكة اللي ورا.",
    )
    val startsOftenWhy = pick("It starts and stops much more often than usual.", "بقت تشتغل وتفصل أكتر بكتير من العادي.")
    val okWhy = pick("It runs as much as it usually does.", "بتشتغل زي عادتها بالظبط.")

    /**
     * Puts `name` into the sentence as given. The Arabic verb is feminine, like the other
     * appliance-health texts here.
     */
    fun harder(name: String): String = pick("$name is working harder than usual", "$name شغالة أكتر من العادي")

    val thisWeek = pick("This week", "الأسبوع ده")
    val itsUsual = pick("Its usual", "الطبيعي بتاعها")

    val dutyChart = pick("Share of the day the motor ran", "الموتور شغال كام في المية من اليوم")
    val twoWeeksAgo = pick("Two weeks ago", "من أسبوعين")
    /**
     * Both percentages are whole numbers placed after the digits. For example, (62, 45) gives "The
     * motor runs 62% of the time instead of 45% last week."
     */
    fun dutyLine(now: Int, usual: Int): String = pick(
        "The motor runs $now% of the time instead of $usual% last week.",
        "الموتور شغال $now% من الوقت بدل $usual% الأسبوع اللي فات.",
    )

    // --- Advice ---
    val tryFirst = pick("Try first", "جرّب الأول")
    val estimateNote = pick(
        "This is an estimate from the outlet's use only, not a technician's check. If it stays like this after a week, call a technician.",
        "ده تقدير من استهلاك المخرج بس، مش كشف فني. لو فضلت كده بعد أسبوع، كلّم فني.",
    )
    /**
     * Chooses advice by device type. Fridges and ACs get three tips, water heaters get two, and
     * every other type gets the same single general tip.
     */
    fun tips(type: DeviceType): List<String> = when (type) {
        DeviceType.FRIDGE -> listOf(
            pick(
                "Close the door on a sheet of paper: if it slides out easily, the seal needs changing.",
                "حط ورقة في باب التلاجة واقفله: لو الورقة خرجت بسهولة، الكاوتش محتاج تغيير.",
            ),
            pick(
                "Clean the dust off the black coil at the back, and leave 10 cm to the wall.",
                "نضّف الشبكة السودا اللي ورا التلاجة من التراب، وسيب بينها وبين الحيطة 10 سم.",
            ),
            pick(
                "Don't put hot food in, and check the freezer isn't full of ice.",
                "ماتدخّلش أكل سخن، واتأكد إن الفريزر مش عامل تلج كتير.",
            ),
        )
        DeviceType.AC -> listOf(
            pick(
                "Wash the indoor unit's filters.",
                "اغسل فلاتر الوحدة الداخلية.",
            ),
            pick(
                "Check the outdoor unit isn't in the sun or blocked.",
                "اتأكد إن الوحدة الخارجية مش في الشمس ولا حاجة سادّاها.",
            ),
            pick(
                "If it still runs long, have the gas checked.",
                "لو فضل شغال كتير، خلّي فني يكشف على الفريون.",
            ),
        )
        DeviceType.WATER_HEATER -> listOf(
            pick(
                "Lower the thermostat a little.",
                "وطّي الترموستات شوية.",
            ),
            pick(
                "Have the tank descaled: scale makes it heat longer.",
                "خلّي فني ينضّف الجير: الجير بيخليه يسخّن وقت أطول.",
            ),
        )
        else -> listOf(
            pick("Check nothing blocks its vents, and that it's clean.", "اتأكد إن مفيش حاجة سادّة فتحات التهوية، وإنه نضيف."),
        )
    }
    val noAppliances = pick(
        "Fridges, ACs, heaters and water heaters on your outlets show up here once they've run for a week.",
        "التلاجات والتكييفات والدفايات والسخانات اللي على مخارجك بتظهر هنا بعد ما تشتغل أسبوع.",
    )

    // --- Schedules ---
    val timesTitle = pick("Schedules", "المواعيد")
    val timesSub = pick("A fixed time, or with the prayers and sunrise", "ساعة ثابتة، أو مع الصلاة والشروق")

    /** The name of a prayer or sun time; an unknown key is shown as it is. */
    fun prayer(k: String): String = when (k) {
        "sunrise" -> pick("Sunrise", "الشروق")
        "sunset" -> pick("Sunset", "الغروب")
        "asr" -> pick("Asr", "العصر")
        "fajr" -> pick("Fajr", "الفجر")
        "isha" -> pick("Isha", "العشا")
        "dhuhr" -> pick("Dhuhr", "الضهر")
        "maghrib" -> pick("Maghrib", "المغرب")
        else -> k
    }

    val newTime = pick("New schedule", "ميعاد جديد")
    val which = pick("Which device", "أنهي جهاز")
    val doWhat = listOf(pick("Switch on", "يشتغل"), pick("Switch off", "يطفي"))
    val with = pick("With", "مع")
    val fixedTime = pick("A fixed time", "ساعة ثابتة")
    val exactly = pick("When exactly", "إمتى بالظبط")
    val atTime = pick("At", "الساعة")

    /** An offset in minutes from a prayer time; negative is before it. */
    fun offsetLabel(m: Int): String = when {
        // The five offsets the app uses most have hand-written phrases. Any other value falls
        // through to the generic before/after lines.
        m == -30 -> pick("Half an hour before", "قبلها بنص ساعة")
        m == -15 -> pick("15 min before", "قبلها بربع ساعة")
        m == 0 -> pick("With it", "معاها")
        m == 15 -> pick("15 min after", "بعدها بربع ساعة")
        m == 120 -> pick("2 hours after", "بعدها بساعتين")
        // For negative offsets the sign is removed before display. In English, -45 gives "45 min
        // before". After-offsets without a special phrase stay in minutes, so 60 reads "60 min
        // after" and not "1 hour".
        m < 0 -> pick("${-m} min before", "قبلها بـ ${minutes(-m)}")
        else -> pick("$m min after", "بعدها بـ ${minutes(m)}")
    }

    /** The same offset, said together with the prayer's name. */
    fun anchorPhrase(k: String, m: Int): String {
        // The prayer key is resolved first through `prayer`, so an unknown key appears as the raw
        // key inside the phrase.
        val s = prayer(k)
        // Uses the same special offsets as `offsetLabel`. If a special case is added in one
        // function and not the other, the short label and the full sentence will word the same
        // offset differently.
        return when {
            m == -30 -> pick("half an hour before $s", "قبل $s بنص ساعة")
            m == -15 -> pick("15 min before $s", "قبل $s بربع ساعة")
            m == 0 -> pick("at $s", "مع $s")
            m == 15 -> pick("15 min after $s", "بعد $s بربع ساعة")
            m == 120 -> pick("2 hours after $s", "بعد $s بساعتين")
            m < 0 -> pick("${-m} min before $s", "قبل $s بـ ${minutes(-m)}")
            else -> pick("$m min after $s", "بعد $s بـ ${minutes(m)}")
        }
    }

    /**
     * `whenText` and `days` are inserted as given, usually from `anchorPhrase` or a time, and
     * `everyDay` or a day list. For example, (false, "at Maghrib", "every day") gives "switches
     * off at Maghrib, every day."
     */
    fun sentence(on: Boolean, whenText: String, days: String): String = pick(
        "${if (on) "switches on" else "switches off"} $whenText, $days.",
        "${if (on) "تشتغل" else "تطفي"} $whenText، $days.",
    )

    val everyDay = pick("every day", "كل يوم")
    val saveTime = pick("Save the schedule", "احفظ الميعاد")
    val needLocation = pick(
        "Prayer times need the home's location: Settings → Automatic.",
        "مواعيد الصلاة محتاجة مكان البيت: الإعدادات ← تلقائي.",
    )

    /**
     * Zero means no delay and shows its own word. Every other value goes through `minutes`.
     */
    fun delayLabel(m: Int): String = if (m == 0) pick("At once", "فورًا") else minutes(m)

    val repeat = pick("Repeat on", "يتكرر")
    val remove = pick("Delete", "امسح")
    val timerLabel = pick("Timer", "مؤقت")
    val noTimes = pick("No schedules yet. Make the first one below.", "لسه مفيش مواعيد. اعمل أول واحد تحت.")

    // --- Sharing the home ---
    val familyTitle = pick("People at home", "أفراد البيت")
    val familySub = pick("Each with their own account, and the access you choose", "كل واحد بحسابه، وبالصلاحية اللي تختارها")
    val you = pick("You", "إنت")
    val canControl = pick("Can control", "يقدر يتحكم في")

    val inviteCta = pick("Invite someone with a code or link", "ادعي فرد بكود أو لينك")
    val inviteAs = pick("Invite as", "ادعيه كـ")
    val makeCode = pick("Make the code", "اعمل الكود")

    /**
     * The code is inserted as given inside the joining steps. The 48-hour life is only stated in
     * the text and is not checked here.
     */
    fun codeHelp(code: String): String = pick(
        "They open Wattly → Settings → Join a home, and type $code. It works for 48 hours.",
        "يفتح واتلي ← الإعدادات ← انضم لبيت، ويكتب $code. الكود شغال 48 ساعة.",
    )

    val share = pick("Share", "شارك")
    val removeFromHome = pick("Remove from the home", "شيله من البيت")
    val leave = pick("Leave this home", "اخرج من البيت ده")

    val familyNotInPlan = pick(
        "People at home come with the Home and Big home plans.",
        "أفراد البيت متاحين في باقة البيت والبيت الكبير.",
    )
    val seePlans = pick("See the plans", "شوف الباقات")

    /**
     * `was` and `guess` are device names put into the question. `yesNow` and `noStill` below give
     * the two answers using the same names.
     */
    fun notLike(was: String, guess: String): String = pick(
        "That's not like a $was, more like a $guess. Did you change what's on it?",
        "ده مش شبه $was، شبه $guess. غيّرت الجهاز اللي عليه؟",
    )
    fun yesNow(x: String): String = pick("Yes, it's a $x now", "أيوه، بقى $x")
    fun noStill(x: String): String = pick("No, still the $x", "لأ، لسه $x")
    fun newOn(n: Int): String = pick("A new device on outlet $n", "جهاز جديد على مخرج $n")

    /**
     * Turns a stored role key into its label. Any key outside the four known ones is shown as the
     * raw key.
     */
    fun roleName(r: String): String = when (r) {
        "owner" -> pick("Owner", "صاحب البيت")
        "full" -> pick("Full", "كامل")
        "view" -> pick("View only", "مشاهدة")
        "kid" -> pick("Child", "طفل")
        else -> r
    }
    /**
     * Each known role gets a one-line description of what it may do. This matches the keys handled
     * by `roleName`.
     */
    fun roleDesc(r: String): String = when (r) {
        "owner" -> pick("Everything, the bills and the people", "كل حاجة، والفواتير والأفراد")
        "full" -> pick("Switches, and edits the schedules", "يشغّل ويطفي ويعدّل المواعيد")
        "view" -> pick("Sees the state and the use only", "يشوف الحالة والاستهلاك بس")
        "kid" -> pick("Only devices you choose, no settings", "أجهزة تختارها بس، ومن غير إعدادات")
        else -> ""
    }

    /**
     * English only singles out 1. Arabic uses a separate word for one, a dual for two, the plural
     * noun for three to ten, and the singular noun after larger numbers, for example "15 دقيقة".
     */
    fun minutes(n: Int): String = when {
        ar && n == 1 -> "دقيقة"
        ar && n == 2 -> "دقيقتين"
        ar && n in 3..10 -> "$n دقايق"
        ar -> "$n دقيقة"
        n == 1 -> "1 minute"
        else -> "$n minutes"
    }

    /**
     * A compact unit for tight spaces. It has no plural handling in either language.
     */
    fun minShort(n: Int): String = if (ar) "$n د" else "$n min"

    /** Minutes under an hour, else hours and the minutes left over. */
    fun duration(min: Int): String {
        // Anything under an hour, including zero, is spelled with `minutes` alone.
        if (min < 60) return minutes(min)
        // Integer division and remainder split the total. For example, 135 gives h = 2 and m = 15.
        val h = min / 60
        val m = min % 60
        // Arabic hour words follow the same one, two, three-to-ten, and above rules as `minutes`.
        // English only changes the plural.
        val hoursText = if (ar) when {
            h == 1 -> "ساعة"
            h == 2 -> "ساعتين"
            h in 3..10 -> "$h ساعات"
            else -> "$h ساعة"
        } else if (h == 1) "1 hour" else "$h hours"
        // Whole hours drop the minutes part. Otherwise Arabic joins both parts with "and", as in
        // "ساعتين و15 دقيقة", while English writes "2 hours 15 min".
        return if (m == 0) hoursText
        else if (ar) "$hoursText و${minutes(m)}" else "$hoursText $m min"
    }

    fun hello(name: String, morning: Boolean): String {
        // A blank name gives just the morning or evening greeting. Otherwise the name is added
        // after a comma in English and after a vocative particle in Arabic.
        val hi = if (name.isBlank()) pick(if (morning) "Good morning" else "Good evening", if (morning) "صباح الخير" else "مساء الخير")
        else pick("${if (morning) "Good morning" else "Good evening"}, $name", "${if (morning) "صباح الخير" else "مساء الخير"} يا $name")
        return hi
    }

    fun cameBack(at: String): String = pick("Back at $at", "رجعت $at")

    fun totalTime(d: String): String = pick("In total $d", "إجمالي $d")

    /** How long it's been, in words that read naturally. */
    @Suppress("MagicNumber")
    fun ago(sec: Long): String = when {
        // Under ten seconds shows as just now, and under a minute shows the raw seconds.
        sec < 10 -> pick("just now", "دلوقتي")
        sec < 60 -> pick("${sec}s ago", "من $sec ثانية")
        // From one minute to under an hour, the whole minutes are shown. For example, 150 seconds
        // gives 2.
        sec < 3600 -> pick("${sec / 60} min ago", "من ${minutes((sec / 60).toInt())}")
        else -> pick("${sec / 3600} h ago", "من ${duration((sec / 60).toInt())}")
    }

    /**
     * Used on out-of-range days, while `voltSteady` below is used on normal days. Both take the
     * day's lowest and highest whole-volt readings.
     */
    fun voltBad(lo: Int, hi: Int): String = pick(
        "Voltage went out of range today: $lo to $hi V",
        "الجهد طلع برّه الطبيعي النهارده: بين $lo و $hi فولت",
    )
    fun voltSteady(lo: Int, hi: Int): String = pick(
        "Voltage was steady today: $lo to $hi V",
        "الجهد كان مستقر النهارده: بين $lo و $hi فولت",
    )

    /**
     * Shows a range of two whole-volt limits. `droppedUnder` and `lowest` below take a single volt
     * value each.
     */
    fun normalRange(lo: Int, hi: Int): String =
        pick("Normal $lo – $hi V", "الطبيعي $lo – $hi فولت")
    fun droppedUnder(lo: Int): String = pick("Voltage dropped under $lo", "الجهد نزل تحت $lo")
    fun lowest(v: Int): String = pick("Lowest reading $v V", "أقل قراءة $v فولت")

    fun outletDraws(n: Int, w: String): String =
        pick("Outlet $n now draws only $w W", "مخرج $n بقى بيسحب $w واط بس")

    // --- What draws power ---
    fun whatsOn(n: Int): String = pick("What's on outlet $n?", "إيه اللي على مخرج $n؟")

    fun drawsLooks(w: String, guess: String): String =
        if (guess.isBlank()) pick("It draws $w W.", "بيسحب $w واط.")
        else pick("It draws $w W. Looks like $guess.", "بيسحب $w واط. شكله $guess.")

    fun drawsNow(w: String): String = pick("Drawing $w W now", "بيسحب دلوقتي $w واط")

    /**
     * `on` and `total` are inserted as given, with no check that `on` is at most `total`.
     */
    fun onOfW(on: Int, total: Int, w: String): String = pick("$on of $total on · $w W", "$on من $total شغالين · $w واط")

    /**
     * Zero shows a feminine word for off, used for a room. Any other count shows "n on".
     */
    fun roomOn(n: Int): String = if (n == 0) pick("off", "مطفية") else pick("$n on", "$n شغالين")

    /** One word for how strong the Wi-Fi is, instead of -45 dBm. */
    fun signal(rssi: Int): String = pick(
        when { rssi >= -60 -> "Strong"; rssi >= -72 -> "Good"; else -> "Weak" },
        when { rssi >= -60 -> "قوي"; rssi >= -72 -> "كويس"; else -> "ضعيف" },
    )

    /**
     * Joins the parts in the given order with a dot separator. Callers control which parts are
     * included and in what order.
     */
    fun backSummary(parts: List<String>): String = parts.joinToString(" · ")

    /**
     * Numbers outlets as passed. This helper neither adds one nor checks the range.
     */
    fun outletN(n: Int): String = pick("Outlet $n", "مخرج $n")
}
