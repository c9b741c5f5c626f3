package life.komin.app

/**
 * Every string is computed once when the instance is built, so switching language means creating a
 * new Str rather than flipping ar on this one.
 */
class Str(val ar: Boolean) {
    /**
     * The parameter ar shadows the property, so this.ar is needed to read the Boolean flag; a bare
     * ar here would be the Arabic String.
     */
    private fun t(en: String, ar: String) = if (this.ar) ar else en

    /**
     * The app name stays the same in both languages, as do the unit symbols w, v and a further
     * down.
     */
    val appName = "Komin"
    val tagline = t("Control your home", "تحكم في بيتك")
    /**
     * This deliberately holds the name of the language not currently shown, so in English mode it
     * reads "العربية" and labels the switch to the other language.
     */
    val otherLang = t("العربية", "English")

    // Sign-in / sign-up screen
    val welcome = t("Welcome to Komin", "أهلًا في كومِن")
    val createAccount = t("Create your account", "أنشئ حسابك")
    val signIn = t("Sign in", "تسجيل الدخول")
    val signUp = t("Sign up", "إنشاء حساب")
    val fullName = t("Full name", "الاسم الكامل")
    val phoneOrEmail = t("Phone number or email", "رقم الهاتف أو البريد")
    val password = t("Password", "كلمة المرور")
    val forgot = t("Forgot password?", "نسيت كلمة المرور؟")
    val or = t("OR", "أو")
    val google = t("Continue with Google", "المتابعة عبر Google")
    val terms = t("By continuing you agree to the Terms of Service and Privacy Policy.",
        "بالمتابعة توافق على شروط الخدمة وسياسة الخصوصية.")

    val accountsLater = t("Set up accounts later", "إعداد الحسابات لاحقاً")

    // Home
    fun detected(n: Int) = t(
        if (n == 1) "New strip detected" else "$n new strips detected",
        if (n == 1) "تم اكتشاف مشترك جديد" else "تم اكتشاف $n مشتركات جديدة",
    )
    fun stripAdded(room: String) = t("Strip added to $room", "تمت إضافة المشترك إلى $room")
    fun foundServer(h: String) = t("Connected to the server at $h", "تم الاتصال بالسيرفر على $h")
    fun joiningStrip(id: String) = t("Connecting to strip $id…", "جارٍ الاتصال بالمشترك $id…")
    fun devicesOn(on: Int, total: Int) = t("$on of $total devices on", "$on من $total أجهزة تعمل")
    val greetingMorning = t("Morning", "صباح الخير")
    val greetingEvening = t("Evening", "مساء الخير")
    val myHome = t("My home", "بيتي")
    val usingNow = t("Using now", "الاستهلاك الآن")
    val today = t("Today", "اليوم")
    val billSoFar = t("so far this month", "حتى الآن هذا الشهر")
    val monthSoFar = t("so far this month", "حتى الآن هذا الشهر")
    val allOff = t("Everything off", "كل شيء مطفأ")
    val night = t("Night", "الليل")
    val away = t("Away", "خارج المنزل")
    val rooms = t("Rooms", "الغرف")
    val manage = t("Manage", "إدارة")
    val runningNow = t("Running now", "يعمل الآن")
    val nothingRunning = t("Nothing running", "لا يعمل شيء")
    val voice = t("Voice", "صوت")
    val detectedHint = t("We picked up a new strip on your network.",
        "اكتشفنا مشتركاً جديداً على شبكتك.")
    val noRoomsYet = t("No rooms yet", "لا توجد غرف بعد")
    val connectTitle = t("Komin isn’t connected", "كومِن غير متصل")
    /**
     * The double newline sets the intro apart as its own paragraph, and each numbered step then
     * starts on its own line.
     */
    val connectBody = t(
        "The app can’t reach the Komin server, so your rooms, outlets and usage can’t load. "
        + "This is almost always the fix:\n\n"
        + "1st — Phone and your computer must be on the SAME Wi-Fi (not mobile data).\n"
        + "2nd — The Komin server program must be running on your computer tonight.\n"
        + "3rd — Open Settings and tap “Find it automatically”; the server’s real address "
        + "changes whenever your network changes.",
        "التطبيق لا يصل إلى سيرفر كومِن، لذا لا تحمل الغرف والمقابس والاستهلاك. "
        + "هذا الحل في الغالب هو المطلوب:\n\n"
        + "أولاً — يجب أن يكون هاتفك وجهازك على نفس شبكة الواي فاي (وليس البيانات).\n"
        + "ثانياً — برنامج خادم كومِن يجب أن يكون مشغلاً على جهازك الليلة.\n"
        + "ثالثاً — افتح الإعدادات واضغط «البحث التلقائي»؛ عنوان الخادم الحقيقي "
        + "يتبدّل كلما تغيّرت شبكتك.",
    )
    val openSettings = t("Open Settings", "فتح الإعدادات")
    val emulator = t("You’re running on the Android emulator.",
        "التطبيق يعمل على محاكي أندرويد.")
    val searchingServer = t("Looking for the Komin server on your network…",
        "البحث عن سيرفر كومِن على شبكتك…")
    val serverNotFound = t(
        "Couldn’t find a Komin server. Make sure this phone and the computer running Komin "
        + "are on the same Wi-Fi.",
        "تعذّر العثور على سيرفر كومِن. تأكد أن هذا الهاتف والجهاز الذي يعمل عليه كومِن "
        + "على نفس شبكة الواي فاي.",
    )
    val newStrip = t("Set up a new strip", "إعداد مشترك جديد")
    val setupModeTitle = t("Put the strip in setup mode", "ضع المشترك في وضع الإعداد")
    val setupModeBody = t(
        "Hold the reset button on the strip until its light blinks fast, then come back.",
        "اضغط زر إعادة الضبط على المشترك مطوّلاً حتى يومض الضوء بسرعة، ثم ارجع لهنا."
    )
    val blinking = t("The light is blinking fast", "الضوء يومض بسرعة")
    val wifiTitle = t("Tell it your Wi-Fi", "عرّفه على شبكة الواي فاي")
    val wifiBody = t(
        "Enter your home Wi-Fi so the strip can join it.",
        "أدخل شبكة بيتك ليتمكن المشترك من الاتصال بها."
    )
    val wifiName = t("Wi-Fi name", "اسم الشبكة")
    val wifiPassword = t("Wi-Fi password", "كلمة مرور الواي فاي")
    val connectStrip = t("Connect the strip", "توصيل المشترك")
    val badCredential = t("The strip says your Wi-Fi name or password is wrong.",
        "قال المشترك إن اسم الشبكة أو كلمة المرور غير صحيحة.")
    val needsAndroid10 = t("Connecting this strip needs Android 10 or newer.",
        "إعداد هذا المشترك يحتاج إلى أندرويد 10 أو أحدث.")
    val needsRealServer = t("That strip has no server address yet — finish its setup first.",
        "هذا المشترك ليس له عنوان خادم بعد — أكمل إعداده أولاً.")
    val searchingStrip = t("Looking for the strip…", "البحث عن المشترك…")
    val noStripAp = t("Couldn’t find the strip. Make sure it is in setup mode (Komin_MTTL…).",
        "تعذّر العثور على المشترك. تأكد أنه في وضع الإعداد (Komin_MTTL…).")
    val acceptDialog = t("Connect it", "توصيله")
    val stripJoining = t("Delivering your wiring and settings… about a minute.",
        "جارٍ إرسال إعدادات الكهرباء وسياساتك… حوالي دقيقة.")
    val stripOnline = t("The strip is online.", "المشترك أصبح متصلاً.")
    val stripSlow = t("Still waiting for the strip to reach your network. Check it sees your Wi-Fi.",
        "ما زلنا ننتظر وصول المشترك إلى شبكتك. تحقق أنه يرى شبكة الواي فاي.")
    val placeOnHome = t("Place it on your home", "ضعه على بيتك")
    val navHome = t("Home", "الرئيسية")
    val navRooms = t("Rooms", "الغرف")
    val navEnergy = t("Energy", "الطاقة")
    val navSettings = t("Settings", "إعدادات")
    val back = t("Back", "رجوع")
    val close = t("Close", "إغلاق")
    val w = "W"
    val kwh = t("kWh", "ك.و.س")
    val egp = t("EGP", "جنيه")
    val v = "V"
    val a = "A"
    val off = t("Off", "مطفأ")
    val onWord = t("On", "يعمل")
    val roomOff = t("Turn room off", "إطفاء الغرفة")
    val roomAlreadyOff = t("The room is already off", "الغرفة مطفأة بالفعل")
    /**
     * A zero n means no index is known, so the label is a bare "Strip" with no number; stripN(2)
     * gives "Strip 2".
     */
    fun stripN(n: Int) = if (n == 0) t("Strip", "المشترك") else t("Strip $n", "مشترك $n")
    val strip = t("Strip", "المشترك")
    val devices = t("Devices", "الأجهزة")
    val addDevice = t("Add a device", "إضافة جهاز")
    val addStrip = t("Add a strip", "إضافة مشترك")
    fun outlet(n: Int) = t("Outlet $n", "مخرج $n")
    val stripFull = t("This strip is full", "هذا المشترك ممتلئ")
    /**
     * The count of 4 written in this hint must match the multiplier in stripsMeta, or the two
     * screens will disagree.
     */
    val stripFullHint = t(
        "A strip has 4 outlets. Add another to keep going.",
        "كل مشترك فيه 4 مخارج. أضيفي مشتركاً آخر للمتابعة."
    )
    val roomFull = t("This room is full", "هذه الغرفة ممتلئة")
    val noStripInRoom = t(
        "Add a strip first — devices plug into a strip.",
        "أضيفي مشتركاً أولاً — فالأجهزة تتصل بالمشترك."
    )
    val online = t("Online", "متصل")
    val offline = t("Offline", "غير متصل")
    val notLinked = t("Not linked", "غير مرتبط")
    val needsAttention = t("Needs attention", "يحتاج إلى متابعة")
    val linkOther = t("Link to another home", "ربط ببيت آخر")
    val linkStrip = t("Link this strip to another home?",
        "ربط هذا المشترك ببيت آخر؟")
    val noDetected = t(
        "No strips are detected. Turn one on, then try again.",
        "لا يتم اكتشاف أي مشتركات. شغّلي مشتركاً ثم حاولي مرة أخرى."
    )
    val allOutlets = t("All outlets and their devices", "جميع المخارج ووما عليها")
    val voltage = t("Voltage", "الجهد")
    val current = t("Current", "التيار")
    val wifi = t("Wi-Fi", "الواي فاي")
    val emptyOutlet = t("Nothing plugged in yet", "لا يوجد جهاز موصّل")
    val livePower = t("Live power", "الاستهلاك اللحظي")
    val sinceOpen = t("this session", "في هذه الجلسة")
    val schedules = t("Allowed hours", "الأوقات المسموحة")
    val removeDevice = t("Remove device", "حذف الجهاز")
    val removeStrip = t("Remove strip", "حذف المشترك")
    val removeStripNote = t(
        "All the devices plugged into it will be removed too.",
        "ستُحذف أيضاً جميع الأجهزة الموصلة به."
    )
    val cancel = t("Cancel", "إلغاء")
    val moveTo = t("Move to another room", "نقل إلى غرفة أخرى")
    /**
     * With zero devices the prompt drops the count; otherwise n is shown, e.g. n = 2 gives "Remove
     * this strip and its 2 device(s)?".
     */
    fun removeStripConfirm(n: Int) = if (n == 0)
        t("Remove this strip from the room?", "حذف هذا المشترك من الغرفة؟")
        else t("Remove this strip and its $n device(s)?",
            "حذف المشترك والأجهزة المتصلة به ($n)؟")
    fun movedTo(room: String) = t("Moved to $room", "تم النقل إلى $room")
    val month = t("Month", "الشهر")
    val cost = t("Cost", "التكلفة")
    val whatPlug = t("What’s on this outlet?", "ماذا على هذا المخرج؟")
    val whatPlugHint = t(
        "We use this to tell you when something is using more than it should.",
        "نستخدم هذا لنخبرك عندما يستهلك أحد الأجهزة أكثر من اللازم."
    )
    fun typical(w: Int) = t("Typical draw: $w W", "الاستهلاك المعتاد: $w واط")
    fun addTo(type: String, outlet: Int) = t("Add $type to outlet $outlet",
        "إضافة $type في مخرج $outlet")
    val whichOutlet = t("Which outlet is it plugged into?", "في أي مخرج هو موصّل؟")
    val deviceName = t("Device name", "اسم الجهاز")
    val free = t("free", "متاح")
    val fullShort = t("full", "ممتلئ")
    val stepSetup = t("Setup", "الإعداد")
    val buildHome = t("Build your home", "ابنِ بيتك")
    val buildHomeSub = t(
        "First create its rooms, then plug your strips and devices into each room.",
        "أولاً اصنع غرفه، ثم وصّل مشتركاتك وأجهزتك في كل غرفة."
    )
    val addRoom = t("Add a room", "إضافة غرفة")
    val stripsWord = t("strips", "مشتركات")
    // Each strip has 4 outlets.
    fun stripsMeta(n: Int) = if (n == 0) t("No strip yet", "لا يوجد مشترك بعد")
        else t("$n strip" + (if (n > 1) "s" else "") + " · ${n * 4} outlets",
            "$n مشترك · ${n * 4} مخارج")
    /**
     * The room count is inserted as given, with no singular form in either language.
     */
    fun continueRooms(r: Int) = t("Continue · $r rooms", "متابعة · $r غرف")
    val done = t("Done", "تم")
    val remove = t("Remove", "إزالة")
    /**
     * English switches to the singular only at n == 1; the Arabic uses one form for all n.
     */
    fun outletsFree(n: Int) = t(
        if (n == 1) "1 outlet free" else "$n outlets free",
        "$n مخرج متاح"
    )

    // Energy
    val energy = t("Energy", "الطاقة")
    /**
     * The projection arrives as a whole number of kWh, so any rounding happens before this call.
     */
    fun projected(k: Int) = t("On pace for $k kWh by month end", "المتوقع آخر الشهر $k ك.و.س بنفس المعدل")
    val last7 = t("Last 7 days", "آخر 7 أيام")
    val topConsumers = t("Top consumers", "أعلى استهلاكاً")
    val billTiers = t("Bill tiers (EGP, residential)", "شرائح الفاتورة (جنيه، سكني)")
    val usedSoFar = t("Used so far", "تم استخدامه حتى الآن")
    val tiers = t("tiers", "شريحة")

    // Problems
    fun problemTitle(p: Problem) = when (p) {
        Problem.NO_SERVER -> t("No server set", "لم يتم ضبط السيرفر")
        Problem.CONNECTING -> t("Connecting…", "جارٍ الاتصال…")
        Problem.UNREACHABLE -> t("Can’t reach the server", "تعذّر الوصول إلى السيرفر")
        Problem.HUB_OFFLINE -> t("Home hub offline", "جهاز البيت غير متصل")
        Problem.OFFLINE -> t("Strip offline", "المشترك غير متصل")
        Problem.PROTECTION -> t("Cut off for safety", "مفصول للحماية")
    }

    /**
     * mac is read only by the OFFLINE branch; the other cases ignore it.
     */
    fun problemHelp(p: Problem, mac: String) = when (p) {
        Problem.NO_SERVER -> t(
            "The app doesn’t know where the Komin server is. Open Settings and tap Find automatically.",
            "التطبيق لا يعرف مكان سيرفر كومِن. افتح الإعدادات واضغط البحث التلقائي."
        )
        Problem.CONNECTING -> t(
            "Waiting for the first reply from the server.",
            "في انتظار أول رد من السيرفر."
        )
        Problem.UNREACHABLE -> t(
            "Check your internet. Live states are hidden until the server answers again.",
            "تأكد من الإنترنت. الحالة الحية مخفية حتى يرد السيرفر."
        )
        Problem.HUB_OFFLINE -> t(
            "The home hub (the PC running Komin) hasn’t reported for a while, " +
            "so commands can’t reach your strips. Make sure it is on and online.",
            "جهاز البيت (الكمبيوتر الذي يشغّل كومِن) لم يرسل بياناته منذ فترة، فلا تصل الأوامر " +
            "للمشتركات. تأكد أنه يعمل ومتصل بالإنترنت."
        )
        // takeLast(7) keeps the last seven characters, e.g. "0123456789" becomes "3456789"; a
        // shorter mac is used whole, and an empty one leaves nothing after "MTTL".
        Problem.OFFLINE -> t(
            "Strip MTTL ${mac.takeLast(7)} stopped answering. Check its power and Wi‑Fi; " +
                "it reconnects by itself.",
            "المشترك MTTL ${mac.takeLast(7)} توقف عن الرد. تأكد من الكهرباء والواي فاي، " +
                "وسيعود للاتصال تلقائيًا."
        )
        Problem.PROTECTION -> t(
            "Komin switched this strip off to protect your devices. " +
                "You can switch it back on once the voltage or temperature is normal again.",
            "فصل كومِن هذا المشترك لحماية أجهزتك. يمكنك تشغيله مجددًا بعد أن يعود الجهد " +
                "أو الحرارة لوضعهما الطبيعي."
        )
    }

    /**
     * n is the number of devices the command did not reach, out of the total given in of, e.g.
     * skipped(1, 4) gives "1 of 4 devices not switched".
     */
    fun skipped(n: Int, of: Int) = t("$n of $of devices not switched",
        "لم يُنفَّذ الأمر على $n من $of أجهزة")
}
