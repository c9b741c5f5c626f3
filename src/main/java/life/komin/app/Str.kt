/*
 * Supplies the app's user-facing text in Arabic or English from one flag. Each val is evaluated
 * once during construction through the private helper t, which returns its second argument when ar
 * is true and its first otherwise. One instance therefore always speaks a single language, and a
 * language change needs a new instance. The SharedPreferences constructor derives that flag from
 * the stored "lang" value. Fixed labels are properties. Text that carries counts, names, times or
 * states is built by functions that fill in both language templates and choose one with the same
 * t. Some of those functions also hold formatting rules of their own.
 */
package life.komin.app

import android.content.SharedPreferences
import java.time.YearMonth
import java.time.format.TextStyle
import java.util.Locale

// UI strings, picked once in Arabic or English when the object is built.
class Str(val ar: Boolean) {
    /**
     * Only the exact stored string "ar" selects Arabic. A missing key falls back to "en", and any
     * other value, such as a blank or an unknown code, also gives English. The preference is read
     * once here, so changing it later does not alter an existing instance.
     */
    constructor(prefs: SharedPreferences) : this(prefs.getString("lang", "en") == "ar")

    /**
     * Inside t the parameter ar shadows the property, so this.ar is needed to read the language
     * flag; without it the test would be on a String and would not compile. Both texts are
     * evaluated before the choice, so any interpolation in either template runs whatever the
     * language.
     */
    private fun t(en: String, ar: String) = if (this.ar) ar else en

    // Product
    val appName = t("Komin", "كومِن")
    val tagline = t("Your home’s power, in your hand", "تحكم في كهرباء بيتك")
    /**
     * Holds the name of the other language, written in that language. An English instance shows
     * the Arabic word and an Arabic one shows "English", so this names the language a switch would
     * move to, not the current one.
     */
    val otherLang = t("العربية", "English")

    // Auth
    val welcome = t("Welcome back", "أهلًا بعودتك")
    val createAccount = t("Create your account", "حساب جديد")
    val signIn = t("Sign in", "تسجيل الدخول")
    val signUp = t("Create account", "إنشاء حساب")
    val fullName = t("Full name", "الاسم")
    val phoneOrEmail = t(
        "Phone or email", "رقم الموبايل أو البريد"
    )
    val password = t("Password", "كلمة المرور")
    val forgot = t("Forgot password?", "نسيت كلمة المرور؟")
    /**
     * Shares its name with the function or(a, b) near the end. Kotlin tells them apart by the call
     * syntax: or alone is this single word, and or(x, y) is the joined phrase.
     */
    val or = t("or", "أو")
    val google = t("Continue with Google", "المتابعة بحساب Google")
    val terms = t(
        "By continuing you agree to the Terms and Privacy Policy.",
        "بالمتابعة أنت توافق على الشروط وسياسة الخصوصية."
    )
    val accountsLater = t(
        "Accounts are stored on this phone until Komin Cloud launches.",
        "الحساب محفوظ على هذا الموبايل حتى إطلاق كومِن كلاود."
    )

    // Home
    val greetingMorning = t("Good morning", "صباح الخير")
    val greetingEvening = t("Good evening", "مساء الخير")
    val myHome = t("My Home", "بيتي")
    val usingNow = t("Using now", "الاستهلاك الآن")
    val today = t("Today", "اليوم")
    val billSoFar = t("Bill so far", "الفاتورة حتى الآن")
    val monthSoFar = t("This month", "هذا الشهر")
    val allOff = t("All off", "إطفاء الكل")
    val night = t("Night", "وضع الليل")
    val away = t("Away", "خارج البيت")
    /**
     * Same text as navRooms, but the two are separate values, so editing one leaves the other
     * unchanged. settings and navSettings, alerts and safetyChannel, and appName and app are pairs
     * of the same kind.
     */
    val rooms = t("Rooms", "الغرف")
    val manage = t("Manage", "إدارة")
    val runningNow = t("Running now", "يعمل الآن")
    val nothingRunning = t(
        "Nothing is running", "لا يوجد جهاز يعمل"
    )
    val voice = t("Voice command", "أمر صوتي")
    val detectedHint = t("Tap the room it is in:", "اختر الغرفة الموجود فيها:")
    val noRoomsYet = t(
        "Add your rooms first", "أضف الغرف أولًا"
    )

    // Connect screen
    val connectTitle = t("Connect to your Komin server", "اتصل بسيرفر كومِن")
    val connectBody = t(
        "Settings → Server. On the Android emulator use 10.0.2.2, port 8080. On a phone, use the IP that komin.py prints.",
        "الإعدادات ← السيرفر. على محاكي Android استخدم 10.0.2.2 والمنفذ 8080. على الموبايل استخدم العنوان الذي يطبعه komin.py."
    )
    val openSettings = t("Open settings", "فتح الإعدادات")
    val emulator = t("Emulator (10.0.2.2)", "المحاكي (10.0.2.2)")

    // Server discovery (find the home server automatically on the same Wi-Fi)
    val findServer = t("Find automatically", "البحث التلقائي")
    val searchingServer =
        t("Looking for your Komin server on this Wi‑Fi…", "جارٍ البحث عن سيرفر كومِن على هذه الشبكة…")
    val serverNotFound = t(
        "No server found on this Wi‑Fi. Is komin.py running on the same network?",
        "لم يُعثر على سيرفر في هذه الشبكة. هل komin.py يعمل على نفس الشبكة؟"
    )

    // Strip setup
    val newStrip = t("Set up a new strip", "إعداد مشترك جديد")
    val setupModeTitle =
        t("Put the strip in setup mode", "ضع المشترك في وضع الإعداد")
    val setupModeBody = t(
        "Plug the strip in, then hold its main button for about 10 seconds until the light blinks fast.",
        "وصّل المشترك بالكهرباء، ثم اضغط زره الرئيسي حوالي 10 ثوانٍ حتى يومض الضوء بسرعة."
    )
    val blinking = t("It’s blinking fast", "الضوء يومض بسرعة")
    val wifiTitle = t("Your home Wi‑Fi", "شبكة الواي فاي في البيت")
    val wifiBody = t(
        "The strip joins this network. It must be 2.4 GHz. The password is sent only to the strip.",
        "سينضم المشترك لهذه الشبكة، ويجب أن تكون 2.4 جيجاهرتز. كلمة المرور تُرسل للمشترك فقط."
    )
    val wifiName = t("Wi‑Fi name", "اسم الشبكة")
    val wifiPassword = t("Wi‑Fi password", "كلمة مرور الشبكة")
    val connectStrip = t("Connect the strip", "توصيل المشترك")
    val badCredential = t(
        "The strip cannot use ':' in the Wi‑Fi name or password.",
        "لا يقبل المشترك علامة ':' في اسم الشبكة أو كلمة المرور."
    )
    val needsAndroid10 = t(
        "Setting up a strip from the app needs Android 10 or newer.",
        "إعداد المشترك من التطبيق يتطلب أندرويد 10 أو أحدث."
    )
    val needsRealServer = t(
        "Connect to your server on this Wi‑Fi first (Settings → Find automatically).",
        "اتصل بالسيرفر على هذه الشبكة أولًا (الإعدادات ← البحث التلقائي)."
    )
    val searchingStrip = t(
        "Looking for the strip…", "جارٍ البحث عن المشترك…"
    )
    val noStripAp = t(
        "No strip in setup mode found nearby. Hold its button until it blinks fast, then try again.",
        "لا يوجد مشترك في وضع الإعداد قريب. اضغط زره حتى يومض بسرعة ثم حاول مرة أخرى."
    )
    val acceptDialog = t(
        "If Android asks to connect to the device, tap Connect.",
        "إذا سألك أندرويد عن الاتصال بالجهاز اضغط اتصال."
    )
    val stripJoining = t(
        "The strip is joining your Wi‑Fi…",
        "المشترك ينضم لشبكتك الآن…"
    )
    val stripOnline = t("The strip is online!", "المشترك متصل الآن!")
    val stripSlow = t(
        "Still waiting for the strip. It can take a minute; if it never shows up, check the Wi‑Fi password.",
        "ما زلنا ننتظر المشترك. قد يستغرق دقيقة؛ إن لم يظهر راجع كلمة مرور الشبكة."
    )
    val placeOnHome = t(
        "It will appear on Home — tap the room it is in.",
        "سيظهر في الرئيسية — اختر الغرفة الموجود فيها."
    )

    // Navigation
    val navHome = t("Home", "الرئيسية")
    val navRooms = t("Rooms", "الغرف")
    val navEnergy = t("Energy", "الطاقة")
    val navSettings = t("Settings", "الإعدادات")
    val back = t("Back", "رجوع")
    val close = t("Close", "إغلاق")

    // Common
    val w = t("W", "واط")
    val kwh = t("kWh", "ك.و.س")
    val egp = t("EGP", "ج.م")
    val v = t("V", "فولت")
    val a = t("A", "أمبير")
    /**
     * off, turnOff and poOff share the English "Off" but carry different Arabic words for a state,
     * an action and a restore option. Choose among them by context, not by the English text.
     */
    val off = t("Off", "مطفأ")
    val onWord = t("On", "شغال")
    val roomOff = t("Room off", "إطفاء الغرفة")
    val roomAlreadyOff = t(
        "Everything in this room is already off", "كل حاجة في الأوضة مطفية أصلًا"
    )

    // Rooms & strips
    val strip = t("Komin strip", "مشترك كومِن")
    val devices = t("Devices", "الأجهزة")
    val addDevice = t("Add device", "إضافة جهاز")
    val addStrip = t("Add strip", "إضافة مشترك")
    /**
     * The count 4 is fixed text here and in fullShort, and stripsMeta multiplies by the same four
     * outlets per strip. Nothing derives the number, so a different outlet count means editing all
     * three.
     */
    val stripFull = t("Strip full (4 of 4)", "المشترك ممتلئ (4 من 4)")
    val stripFullHint =
        t("Add a strip to this room to plug in more", "لإضافة جهاز آخر أضف مشتركًا لهذه الغرفة")
    val roomFull = t("All strips in this room are full", "كل مشتركات الغرفة ممتلئة")
    val noStripInRoom =
        t("No strip in this room yet", "لا يوجد مشترك في هذه الغرفة بعد")
    val online = t("Online", "متصل")
    val offline = t("Offline", "غير متصل")
    val notLinked = t("Not linked yet", "غير مربوط بعد")
    val needsAttention = t("Needs attention", "يحتاج انتباهك")
    val linkOther = t(
        "Link to a different strip", "اربطه بمشترك آخر"
    )
    val linkStrip = t("Link to a detected strip", "اربطه بمشترك مكتشف")
    val noDetected = t(
        "No new strip detected. Check the server settings and that the strip is provisioned.",
        "لا يوجد مشترك جديد. راجع إعدادات السيرفر وتأكد من تهيئة المشترك."
    )
    val allOutlets = t("All outlets", "كل المخارج")
    val voltage = t("Voltage", "الجهد")
    val current = t("Current", "التيار")
    val wifi = t("Wi‑Fi", "الواي فاي")
    val emptyOutlet = t("Empty", "فارغ")
    val livePower = t("Live power", "القدرة الآن")
    val sinceOpen = t("since you opened the app", "منذ فتح التطبيق")
    val schedules = t("Schedules & timers", "المواعيد والمؤقتات")
    val removeDevice = t("Remove device", "حذف الجهاز")
    val removeStrip = t("Remove strip", "حذف المشترك")
    val removeStripNote = t(
        "The strip itself keeps working. It will show up as detected so you can add it again.",
        "المشترك نفسه سيظل يعمل، وسيظهر كمشترك مكتشف لتضيفه مرة أخرى."
    )
    val cancel = t("Cancel", "إلغاء")
    val moveTo = t("Move to another room", "نقل إلى غرفة أخرى")
    val month = t("Month", "الشهر")
    val cost = t("Cost", "التكلفة")

    // Add device
    val whatPlug = t("What are you plugging in?", "ما الجهاز الذي ستوصّله؟")
    val whatPlugHint =
        t("Pick a type — Komin measures its real usage.", "اختر النوع، وسيقيس كومِن استهلاكه الحقيقي.")
    val whichOutlet = t("Which strip and outlet?", "في أي مشترك ومخرج؟")
    val deviceName = t("Device name (optional)", "اسم الجهاز (اختياري)")
    val free = t("Free", "متاح")
    /**
     * Carries the same literal four-outlet count as stripFull; keep the two in step.
     */
    val fullShort = t("Full · 4 of 4 used", "ممتلئ · 4 من 4")

    // Onboarding
    val stepSetup = t("Set up your home", "إعداد البيت")
    val buildHome = t("Build your home", "صمّم بيتك")
    val buildHomeSub = t(
        "Add your rooms. Strips are added when Komin finds them on your Wi‑Fi.",
        "أضف الغرف. المشتركات تُضاف عندما يكتشفها كومِن على شبكتك."
    )
    val addRoom = t("Add room", "إضافة غرفة")
    val stripsWord = t("strips", "مشتركات")
    val done = t("Done", "تم")
    val remove = t("Remove", "حذف")

    // Energy
    val energy = t("Energy", "الطاقة")
    val last7 = t("Last 7 days", "آخر 7 أيام")
    val topConsumers = t("Top consumers this month", "الأكثر استهلاكًا هذا الشهر")
    val billTiers = t("Bill & tiers", "الفاتورة والشرائح")
    val usedSoFar = t("Used so far", "الاستهلاك حتى الآن")
    val tiers = t("Price tiers", "شرائح الاستهلاك")
    val untilNextBody = t(
        "After that every kWh costs more. Switch off the biggest consumer to stay below it.",
        "بعدها يرتفع سعر الكيلوواط. أطفئ الجهاز الأعلى استهلاكًا لتبقى تحتها."
    )
    val setRates =
        t("Enter your tier prices in Settings to see the bill.", "أدخل أسعار الشرائح من الإعدادات لعرض الفاتورة.")
    val byRoom = t("By room", "حسب الغرفة")
    val measuredNote =
        t("Measured by your strips while the app is in use.", "مقاسة من المشتركات أثناء استخدام التطبيق.")
    /**
     * Built with if instead of t because t only accepts single strings. Both lists hold seven
     * names starting on Saturday. weekdays and the dayNames inside daysLabel start on Monday, so
     * an index into days does not name the same day as that index in those lists.
     */
    val days = if (ar) listOf("سبت", "أحد", "اثنين", "ثلاثاء", "أربعاء", "خميس", "جمعة")
    else listOf("Sat", "Sun", "Mon", "Tue", "Wed", "Thu", "Fri")

    // Komin Pro
    val pro = t("Komin Pro", "كومِن برو")
    val monthly = t("Monthly", "شهري")
    val yearly = t("Yearly", "سنوي")
    val lifetime = t("Lifetime", "مدى الحياة")
    val bestValue = t("Best value", "الأوفر")
    /**
     * Both lists hold four features in the same order, so a position in the English list describes
     * the same feature as that position in the Arabic one.
     */
    val proFeatures = if (ar) listOf(
        "تحكم من أي مكان", "مواعيد ومؤقتات", "Alexa و Siri", "سجل وفاتورة"
    ) else listOf(
        "Control from anywhere", "Schedules & timers", "Alexa & Siri", "History & bill"
    )
    val startTrial = t("Start free trial", "ابدأ التجربة المجانية")
    val subscribe = t("Subscribe", "الاشتراك")
    val payWith = t("Pay with", "الدفع عبر")
    val playHint = t(
        "Card, balance or wallet on your Google Play account",
        "بطاقة أو رصيد أو محفظة في حسابك على Google Play"
    )
    val billingSoon = t(
        "Payments open with the Google Play release. Your choice is saved.",
        "الدفع يفتح مع إصدار Google Play. تم حفظ اختيارك."
    )

    // Subscription terms + price placeholder
    val legal = t(
        "Renews automatically unless cancelled at least 24 hours before the period ends. Cancel any time in Google Play.",
        "يتجدد تلقائيًا ما لم يُلغَ قبل نهاية الفترة بـ 24 ساعة على الأقل. يمكنك الإلغاء في أي وقت من Google Play."
    )
    val price = t("[PRICE]", "[السعر]")

    // Voice
    val listening = t("Listening…", "أسمعك…")
    val heard = t("Heard:", "فهمت:")
    val tapToSpeak = t("Tap and speak", "اضغط وتكلم")
    val trySaying = t("Try saying (tap to run)", "جرّب تقول (اضغط للتنفيذ)")
    val typeCommand = t("Or type a command", "أو اكتب الأمر")
    val send = t("Send", "إرسال")
    /**
     * Unlike nearly every other member, the two example lists are not chosen by ar. Both exist on
     * every instance, each with four commands in the same order, and the caller decides which one
     * to show.
     */
    val voiceExamplesAr = listOf(
        "شغّل التكييف في أوضة النوم",
        "اطفي كل حاجة",
        "الكاتل شغال؟",
        "صرفنا كام النهارده؟"
    )
    val voiceExamplesEn = listOf(
        "Turn on the bedroom AC",
        "Everything off",
        "Is the kettle on?",
        "How much did we use today?"
    )
    val micDenied = t(
        "Microphone permission is needed for voice commands.",
        "يلزم إذن الميكروفون للأوامر الصوتية."
    )
    val insecureServer = t(
        "This server address isn't secure (HTTP). Use an https:// address.",
        "عنوان السيرفر ده مش آمن (HTTP). استخدم عنوان يبدأ بـ https://."
    )
    val hubPairClosed = t(
        "Linking is closed on the PC. Restart Komin on the PC, then link again within 15 minutes.",
        "الربط اتقفل على الكمبيوتر. شغّل كومِن على الكمبيوتر من جديد واربط خلال 15 دقيقة."
    )
    val noRecognizer =
        t("Speech recognition is not available on this phone.", "التعرف على الكلام غير متاح على هذا الموبايل.")
    val notUnderstood = t(
        "Sorry, I didn't get that. Try naming the device and the room.",
        "لم أفهم. جرّب ذكر الجهاز والغرفة."
    )
    val whichOne = t("Which one?", "أيهم؟")
    val undo = t("Undo", "تراجع")
    val speakOn = t("Spoken replies on", "الرد بالصوت شغال")
    val speakOff = t("Spoken replies off", "الرد بالصوت مقفول")
    val replay = t("Hear it again", "اسمع الرد تاني")
    val speaking = t("Speaking…", "بيتكلم…")
    val voiceMissing = t(
        "No voice for this language on the phone. Install it to hear replies.",
        "مفيش صوت للغة دي على الموبايل. نزّله عشان تسمع الرد."
    )
    val installVoice = t("Install", "تنزيل")
    /**
     * These two are plain literals outside t, so each language name reads the same whatever the
     * instance's language. A picker can therefore show both options in their own script.
     */
    val speechArabic = "العربية"
    val speechEnglish = "English"

    // Settings
    val settings = t("Settings", "الإعدادات")
    val language = t("Language", "اللغة")
    val langSystem = t("System", "لغة الجهاز")
    val langAuto = t("Auto", "تلقائي")
    val tariffShort = t("Electricity tariff", "تعريفة الكهرباء")
    val server = t("Server", "السيرفر")
    val serverBody = t(
        "Your account and home live here. Found automatically on your Wi‑Fi.",
        "حسابك وبيانات بيتك هنا. يُكتشف تلقائيًا على شبكتك."
    )
    val host = t("Server address", "عنوان السيرفر")
    val port = t("Port", "المنفذ")
    val token = t("Token", "التوكن")
    val save = t("Save", "حفظ")
    val test = t("Test", "اختبار")
    val saved = t("Saved", "تم الحفظ")

    // Tariff editor
    val tariff = t("Electricity tariff (EGP / kWh)", "تعريفة الكهرباء (ج.م / ك.و.س)")
    val tariffHint = t("Copy the prices from your latest bill.", "انسخ الأسعار من آخر فاتورة.")

    // Account
    val account = t("Account", "الحساب")
    val signOut = t("Sign out", "تسجيل الخروج")
    val plan = t("Plan", "الباقة")
    val freePlan = t("Free", "مجانية")
    val signingIn = t("Signing in…", "جارٍ تسجيل الدخول…")
    val cantReachServer =
        t("Can’t reach the Komin server. Check Settings → Server.", "تعذّر الوصول لسيرفر كومِن. راجع الإعدادات ← السيرفر.")
    val somethingWrong = t("Something went wrong. Try again.", "حدث خطأ. حاول مرة أخرى.")
    val signedOutElsewhere = t(
        "You were signed out because your account was opened on another phone.",
        "تم تسجيل خروجك لأن حسابك فُتح على موبايل آخر."
    )
    val useThisPhone = t("Use this phone", "استخدم هذا الموبايل")
    val tooManyPhones = t(
        "This account changed phones too many times this month. Contact support to reset it.",
        "هذا الحساب غيّر الموبايل مرات كثيرة هذا الشهر. تواصل مع الدعم لإعادة التعيين."
    )
    val serverAddress = t("Server address", "عنوان السيرفر")
    // Hub linking
    val noHub = t(
        "No home hub yet. Run Komin on your PC and link it to your account.",
        "لا يوجد جهاز بيت بعد. شغّل كومِن على الكمبيوتر واربطه بحسابك."
    )
    // Scenes
    val scenes = t("Scenes", "الأوضاع")
    val newScene = t("New scene", "وضع جديد")
    val editScene = t("Edit scene", "تعديل الوضع")
    val sceneName = t("Scene name", "اسم الوضع")
    val sceneEmpty = t("This scene does nothing yet. Choose what it does.", "هذا الوضع لا يفعل شيئًا بعد. اختر ما يفعله.")
    val sceneHint = t(
        "For each device: leave it as it is, turn it on, or turn it off.",
        "لكل جهاز: اتركه كما هو، أو شغّله، أو أطفئه."
    )
    val keep = t("Leave", "اتركه")
    val turnOn = t("On", "تشغيل")
    val turnOff = t("Off", "إطفاء")
    val deleteScene = t("Delete scene", "حذف الوضع")
    val sceneSaved = t("Scene saved", "تم حفظ الوضع")
    val sceneEmptyShort = t("Not set yet", "غير مضبوط بعد")
    val longPressEdit = t(
        "Hold a scene to edit it", "اضغط مطولًا على الوضع لتعديله"
    )
    // Schedules
    val timers = t("Timers", "المؤقتات")
    val addSchedule = t("Add schedule", "إضافة موعد")
    val newSchedule = t("New schedule", "موعد جديد")
    val noSchedules = t(
        "No schedules yet. Turn devices on or off at a time, every day or on the days you pick.",
        "لا توجد مواعيد بعد. شغّل أو أطفئ الأجهزة في وقت محدد كل يوم أو في الأيام التي تختارها."
    )
    val quickTimer = t("Turn off in", "إطفاء بعد")
    val everyDay = t("Every day", "كل يوم")
    val atTime = t("At", "الساعة")
    val whatHappens = t("What happens", "ماذا يحدث")
    val pickDevices = t("Devices", "الأجهزة")
    val orScene = t("or run a scene", "أو تشغيل وضع")
    val repeatOn = t("Repeat on", "التكرار")
    val timeLabel = t("Time (HH:MM)", "الوقت (س:د)")
    val scheduleSaved = t("Schedule saved", "تم حفظ الموعد")
    /**
     * Seven one-letter labels starting on Monday, the same order as the bits read by daysLabel, so
     * weekdays[i] labels bit i of a schedule mask. The English letters repeat: T stands for
     * Tuesday and Thursday, and S for Saturday and Sunday. A day must be identified by its index,
     * never by its label.
     */
    val weekdays = if (ar) listOf("ن", "ث", "ر", "خ", "ج", "س", "ح")
    else listOf("M", "T", "W", "T", "F", "S", "S")
    // Appliance protection
    val protection = t("Protection", "الحماية")
    val protectionBody = t(
        "Komin cuts the power by itself when the voltage goes out of range or an outlet " +
                "overheats, then tells you. It is an aid: it does not replace your circuit " +
                "breakers or earth-leakage protection.",
        "يفصل كومِن الكهرباء تلقائيًا إذا خرج الجهد عن المعدل الطبيعي أو سخن أحد " +
                "المخارج، ثم ينبهك. هي ميزة مساعدة، ولا تغني عن القواطع وجهاز الحماية " +
                "من التسريب الأرضي."
    )
    val protectionOn = t("Automatic protection", "الحماية التلقائية")
    val voltRange = t("Safe voltage", "الجهد الآمن")
    val tempLimits = t("Temperature: warn / cut off", "الحرارة: تحذير / فصل")
    val temperature = t("Temperature", "الحرارة")
    val tempHigh = t("Hot", "ساخن")
    val tempDanger = t("Danger", "خطر")
    val alerts = t("Safety alerts", "تنبيهات الأمان")
    val noAlerts = t(
        "No alerts. Komin tells you here when it cuts the power to protect your devices.",
        "لا توجد تنبيهات. سيخبرك كومِن هنا عندما يفصل الكهرباء لحماية أجهزتك."
    )
    val markRead = t("Mark all read", "تحديد الكل كمقروء")
    /**
     * Same text as alerts in both languages, kept as its own value.
     */
    val safetyChannel = t("Safety alerts", "تنبيهات الأمان")

    // Phone navigation labels
    val navPower = t("Power", "الكهربا")
    val navTimes = t("Schedules", "المواعيد")
    val navFamily = t("Family", "العيلة")

    // Home summary
    val todayAtHome = t("Today at home", "النهارده في البيت")
    val noCutToday = t(
        "No power cut today", "مفيش قطع كهربا النهارده"
    )
    val hubRunning = t("Home hub is on", "سيرفر البيت شغال")
    val hubDown = t("Home hub is off", "سيرفر البيت مش شغال")

    val nameIt = t("Name it", "سمّيه")
    val notNow = t(
        "Not now", "مش دلوقتي"
    )

    // ── Whole-home power quality ─────────────────────────────────────────────
    val powerTitle = t("Power at home", "الكهربا في البيت")
    val voltageToday = t("Voltage today", "الجهد النهارده")
    val voltSteady = t("Steady all day", "مستقر طول اليوم")
    val noVoltYet = t(
        "No readings yet today. The hub sends them every 5 minutes.",
        "لسه مفيش قراءات النهارده. الهَب بيبعتها كل 5 دقايق."
    )
    val thisWeek = t("This week", "الأسبوع ده")

    // ── Power cut & restore log ──────────────────────────────────────────────
    val cutLog = t("Power cut log", "سجل الانقطاع")
    val noCuts = t(
        "No power cuts in the last 30 days.",
        "مفيش انقطاع في آخر 30 يوم."
    )
    val startEstimated = t(
        "start estimated (the PC was off too)",
        "البداية تقريبية (الكمبيوتر كان مقفول)"
    )

    // ── Usage & monthly report ───────────────────────────────────────────────
    val usageAndReport = t(
        "Usage and monthly report", "الاستهلاك وتقرير الشهر"
    )

    // ── Appliance health ─────────────────────────────────────────────────────
    val healthTitle = t("Appliance health", "صحة الأجهزة")
    val healthIntro = t(
        "Fridges, ACs and heaters against their own usual — an early sign a seal, filter or thermostat needs a look.",
        "التلاجة والتكييف والسخان مقارنة بعادتهم — علامة بدري إن الكاوتش أو الفلتر أو الترموستات محتاج بصة."
    )
    val healthNone = t(
        "Set a fridge, AC, water heater or heater on an outlet and it shows here.",
        "حط تلاجة أو تكييف أو سخان أو دفاية على مخرج وهيظهر هنا."
    )
    val healthOk = t("As usual", "زي عادته")
    val healthHarder = t(
        "Working harder than usual", "شغال أكتر من عادته"
    )
    val startsOften = t(
        "Starting far more often than usual",
        "بيقوم ويقف أكتر بكتير من عادته"
    )
    val notInPlan = t("Not in your plan", "مش في باقتك")
    val seePlans = t("See plans", "شوف الباقات")

    // ── Smart rules ──────────────────────────────────────────────────────────
    val smartRules = t("Smart rules", "قواعد تلقائية")
    val restoreDelay = t("When power returns", "لما الكهربا ترجع")
    val restoreDelayHelp = t(
        "Comes back on only after this, so a surge after a cut can't hit it (good for an AC or a fridge).",
        "يرجع يشتغل بعد المدة دي بس، عشان الشد اللي بعد القطع ميضربوش (كويس للتكييف والتلاجة)."
    )
    val offWhenDone = t("Off when done", "يتقفل لما يخلّص")
    val offWhenDoneHelp = t(
        "After it ran, then stayed under this for this long — a washer finished, a phone charged.",
        "بعد ما يشتغل ويفضل تحت الحد ده المدة دي — غسالة خلّصت، موبايل اتشحن."
    )
    val withPrayer = t("With prayer", "مع الصلاة")
    /**
     * prayerName maps the keys "fajr", "dhuhr", "asr", "maghrib" and "isha" to these five labels.
     * It maps "sunrise" and "sunset" to the sunrise and sunset labels further down. Any other key
     * is returned unchanged, so an unknown key appears as raw text.
     */
    val prayerFajr = t("Fajr", "الفجر")
    val prayerDhuhr = t("Dhuhr", "الضهر")
    val prayerAsr = t("Asr", "العصر")
    val prayerMaghrib = t("Maghrib", "المغرب")
    val prayerIsha = t("Isha", "العشا")

    // ── Family arrangement ───────────────────────────────────────────────────
    val familyTitle = t("Family", "أفراد البيت")
    val familyIntro = t(
        "Each with their own account and the role you choose.",
        "كل واحد بحسابه، وبالصلاحية اللي تختارها."
    )
    /**
     * roleName gives "owner", "full" and "kid" their own labels and shows every other value,
     * unknown ones included, as View. roleHelp lists "view", "full" and "kid" and gives the Owner
     * description to every other value. An unrecognised role therefore reads as View in its name
     * but as full ownership in its help line.
     */
    val roleOwner = t("Owner", "صاحب البيت")
    val roleFull = t("Full", "كامل")
    val roleKid = t("Kid", "طفل")
    val roleView = t("View", "مشاهدة")
    val inviteMember = t("Invite with a code", "ادعي فرد بكود")
    val kidDevices = t("Can switch", "يقدر يتحكم في")
    val removeMember = t("Remove from home", "شيله من البيت")
    val joinHome = t("Join a home", "انضم لبيت")
    val joinCode = t(
        "Code from the home's owner", "الكود من صاحب البيت"
    )
    val join = t("Join", "انضم")
    val leaveHome = t(
        "Leave this home", "اخرج من البيت ده"
    )

    // ── Gentle onboarding: named examples ────────────────────────────────────
    val searchDevice = t(
        "Search: fridge, charger, heater…",
        "دوّر: تلاجة، شاحن، سخان…"
    )
    val otherName = t(
        "What is it? (e.g. coffee grinder)",
        "اسمه إيه؟ (مثلًا: مطحنة البن)"
    )
    val priceFree = t("Free", "مجانًا")
    val ownerBuys = t(
        "You use the home owner's plan. Only they can change it.",
        "إنت على باقة صاحب البيت. هو بس اللي يقدر يغيّرها."
    )
    val familyOff = t(
        "Family members are part of the Home plan and up.",
        "أفراد البيت في باقة البيت وأعلى."
    )

    // ── Per-strip child lock ─────────────────────────────────────────────────
    val childLock = t("Child lock", "قفل الأطفال")
    val childLockOn = t(
        "The strip’s button is ignored — only the app can switch it.",
        "زر المشترك معطّل — التشغيل والإطفاء من التطبيق فقط."
    )
    val childLockOff = t(
        "Anyone can switch outlets from the strip’s button.",
        "أي حد يقدر يشغّل ويطفي من زر المشترك."
    )
    val childLockSet = t("Child lock on", "تم تفعيل قفل الأطفال")
    val childLockUnset =
        t("Child lock off", "تم إيقاف قفل الأطفال")

    // ── Always-on outlet override ────────────────────────────────────────────
    val alwaysOn = t("Always on", "دائم التشغيل")
    val alwaysOnBody = t(
        "Never switched off by the app, scenes, schedules or the strip’s button. Only safety can cut it (bad voltage, overheating).",
        "لا يطفئه التطبيق ولا الأوضاع ولا المواعيد ولا زر المشترك. الحماية فقط تقدر تفصله (جهد خطر أو سخونة)."
    )
    val alwaysHint = t(
        "“Always on” outlets ignore the button, scenes and schedules — only safety can cut them.",
        "المخرج «دائم التشغيل» لا يطفئه زر ولا وضع ولا جدول — فقط الحماية عند الخطر."
    )

    // ── Outlet utilities ─────────────────────────────────────────────────────
    val outlets = t("Outlets", "المخارج")
    val restart = t("Restart (off for 10 s)", "إعادة تشغيل (فصل 10 ثوانٍ)")
    val restarting =
        t("Restarting… back in about 10 s", "جاري إعادة التشغيل… يرجع خلال 10 ثوانٍ تقريبًا")
    val restartBody = t(
        "Switches the outlet off, waits 10 seconds and switches it back on — the usual fix for a stuck router or receiver.",
        "يفصل المخرج 10 ثوانٍ ويرجعه — الحل المعتاد لراوتر أو ريسيفر معلّق."
    )

    // ── Settings groups ──────────────────────────────────────────────────────
    val guessTap = t("tap to use", "اضغط للاختيار")
    val addIt = t("Add it", "أضفه")
    val gHome = t("Home", "البيت")
    val gNotifications = t("Notifications", "الإشعارات")
    val gAccount = t("Account", "الحساب")
    val gPrivacy = t(
        "Privacy & legal", "الخصوصية والقانونية"
    )
    val gAdvanced = t("Advanced", "متقدم")
    val homeHub = t("Home hub", "بوابة البيت")
    val hubOnlineNow = t("Online", "متصلة")
    val hubOfflineNow = t("Offline", "غير متصلة")
    val tariffSet = t(
        "Tier prices set", "أسعار الشرائح مضبوطة"
    )
    val tariffMissing = t(
        "Enter your tier prices", "أدخل أسعار الشرائح"
    )
    val phoneNotifications =
        t("Phone notifications", "إشعارات الموبايل")
    val pushOnThisPhone =
        t("On for this phone", "مفعّلة على هذا الموبايل")
    val pushOff = t(
        "Off — alerts show only inside the app",
        "متوقفة — التنبيهات داخل التطبيق فقط"
    )
    val pushNotConfigured = t(
        "The server isn’t set up for notifications yet (Firebase key missing).",
        "السيرفر لسه مش متجهز للإشعارات (مفتاح Firebase ناقص)."
    )
    val pushNoToken = t(
        "This phone isn’t registered for notifications yet. Open the app with internet and try again.",
        "الموبايل ده لسه مش متسجل للإشعارات. افتح التطبيق والنت شغال وجرّب تاني."
    )
    val safetyAlwaysOn = t(
        "Always on — bad voltage, heat, cut-offs",
        "دائمًا مفعّلة — جهد خطر، سخونة، فصل"
    )
    val outageAlerts =
        t("Power cut & back", "انقطاع ورجوع الكهرباء")
    val sendTest = t(
        "Send a test notification", "إرسال إشعار تجريبي"
    )
    val testSent = t(
        "Sent — check your notifications", "اتبعت — شوف الإشعارات"
    )
    val thisPhone = t("This phone", "هذا الموبايل")
    val changePassword =
        t("Change password", "تغيير كلمة المرور")
    val currentPassword =
        t("Current password", "كلمة المرور الحالية")
    val newPassword = t(
        "New password (6+ characters)",
        "كلمة المرور الجديدة (6 حروف على الأقل)"
    )
    val passwordChanged = t(
        "Password changed. Other sessions were signed out.",
        "تم تغيير كلمة المرور وتسجيل الخروج من أي جلسة تانية."
    )
    val app = t("Komin", "كومِن")
    val widgetSignIn = t(
        "Open Komin and sign in",
        "افتح كومِن وسجّل الدخول"
    )
    val openApp = t("Open", "افتح")
    val deviceGone =
        t("Device removed — pick another", "الجهاز اتشال — اختار غيره")
    val widgetOnTap = t("On · tap to switch off", "شغال · اضغط للإطفاء")
    val widgetOffTap = t("Off · tap to switch on", "مطفي · اضغط للتشغيل")
    val pickWidgetDevice = t(
        "Which device for this widget?",
        "أي جهاز للودجت ده؟"
    )
    val working = t("Working…", "جاري…")
    val leftHome = t("You left home", "خرجت من البيت")
    val cameHome = t("Welcome home", "أهلًا بيك في البيت")
    val widgetNoScenes = t(
        "Set Night / Away in the app to get them here",
        "اضبط وضع الليل أو خارج البيت من التطبيق عشان يظهروا هنا"
    )
    val stripTemps =
        t("Strip temperatures", "حرارة المشتركات")
    val noStripsYet = t(
        "No strips yet",
        "لسه مفيش مشتركات"
    )
    val allOffNow = t("All off", "كله مطفي")
    val pickWidgetRoom = t(
        "Which room for this widget?",
        "أي غرفة للودجت ده؟"
    )
    val pickWidgetScene = t(
        "Which scene for this widget?",
        "أي وضع للودجت ده؟"
    )
    val pickWidgetDeviceSub =
        t("Pick the room, strip and outlet", "اختار الغرفة والمشترك والمخرج")

    // ── Automations (leaving / arriving home) ────────────────────────────────
    val automations =
        t("Automations", "تلقائي")
    val automationsSub = t(
        "They run without opening the app",
        "بيشتغل لوحده من غير ما تفتح التطبيق"
    )
    val whenLeave = t(
        "When I leave home",
        "لما أخرج من البيت"
    )
    val whenLeaveSub = t(
        "Runs your Away scene when this phone leaves home.",
        "يشغّل وضع «خارج البيت» لما الموبايل ده يبعد عن البيت."
    )
    val whenArrive =
        t("When I get home", "لما أرجع البيت")
    val whenArriveSub = t(
        "Choose what happens as you arrive.",
        "اختار يحصل إيه أول ما توصل."
    )
    val arriveRestore =
        t("Switch back on what was on", "رجّع اللي كان شغال")
    val arriveRestoreNote = t(
        "Switches back on what was on when you left — except things that heat, like the water heater and kettle.",
        "بيشغّل تاني الأجهزة اللي كانت شغالة لما خرجت — ماعدا اللي بتسخن زي السخان والكاتل."
    )
    val arriveNoneNote =
        t("Nothing happens when you arrive.", "مش هيحصل حاجة لما توصل.")
    val arriveSceneNote =
        t("Runs this scene as you arrive.", "هيشغّل الوضع ده أول ما توصل.")
    val arriveEmptyNote = t(
        "This scene is still empty — tap it to add devices.",
        "الوضع ده لسه فاضي — دوس عليه وضيف أجهزة."
    )
    val emptyScene =
        t("empty", "فاضي")
    val presenceRestored =
        t("What was on when you left is back on.", "رجّعنا اللي كان شغال لما خرجت.")
    val awayEmpty = t(
        "The Away scene does nothing yet — tap to choose what it switches off.",
        "وضع «خارج البيت» لسه فاضي — اضغط واختار يطفي إيه."
    )
    val noHomePoint =
        t("Set where home is first", "حدد مكان البيت الأول")
    val youreHome = t("You’re home now", "إنت في البيت دلوقتي")
    val youreAway = t("You’re away", "إنت برا البيت")
    val distance = t("Distance", "المسافة")
    val homeIsHere = t(
        "Home is where I am now",
        "البيت هو مكاني الحالي"
    )
    val homeSet =
        t("Home location saved", "اتحفظ مكان البيت")
    val noLocation = t(
        "Couldn’t get your location. Turn on location and try again.",
        "مقدرناش نعرف مكانك. شغّل الموقع وجرّب تاني."
    )
    val needAllTheTime = t(
        "Location needs “Allow all the time” for this to work with the app closed.",
        "الموقع محتاج «السماح طول الوقت» عشان ده يشتغل والتطبيق مقفول."
    )
    val openLocationSettings = t(
        "Open location permission",
        "افتح إذن الموقع"
    )
    val geofenceFailed = t(
        "Couldn’t start it: Google Play services or location is off.",
        "مقدرناش نشغّله: خدمات Google Play أو الموقع مقفول."
    )
    val editAway =
        t("Edit the Away scene →", "تعديل وضع خارج البيت ←")
    val locationPrivacy = t(
        "Your location never leaves this phone — only “left” or “arrived” is sent (and home rounded to ~1 km for sunset times).",
        "مكانك ما بيخرجش من الموبايل — اللي بيتبعت بس «خرج» أو «رجع» (ومكان البيت تقريبي ~1 كم لمواعيد المغرب)."
    )

    // ── Vacation / holiday mode ──────────────────────────────────────────────
    val vacation =
        t("Vacation mode", "وضع الإجازة")
    val vacationSub = t(
        "Lights go on and off at random in the evening so home looks lived in.",
        "نور بيشتغل ويطفى عشوائي بالليل كأن فيه حد في البيت."
    )
    val whichDevices =
        t("Which devices?", "أي أجهزة؟")
    val vacationWhen =
        t("When", "الوقت")
    val needHomeForSunset = t(
        "Set where home is first (for the sunset time).",
        "حدد مكان البيت الأول (عشان ميعاد المغرب)."
    )
    val sunrise =
        t("Sunrise", "الشروق")
    val sunset =
        t("Sunset", "المغرب")
    val offsetLabel = t(
        "Minutes before (−) or after (+)",
        "دقايق قبل (−) أو بعد (+)"
    )

    // ── How outlets come back after a load-shedding cut ──────────────────────
    val afterCut =
        t("When power comes back", "لما الكهرباء ترجع")
    val afterCutSub = t(
        "After a power cut (load shedding), how should outlets come back? Always-on outlets always come back on.",
        "بعد انقطاع الكهرباء (تخفيف الأحمال) المخارج ترجع إزاي؟ دائم التشغيل بيرجع شغال دايمًا."
    )
    /**
     * The three restore choices. afterCutSub tells the user that always-on outlets come back on
     * whichever of these is picked.
     */
    val poOff = t("Off", "مطفية")
    val poOn =
        t("On", "شغالة")
    val poLast =
        t("As before", "زي ما كانت")

    // ── Smart TVs (control through your home hub) ────────────────────────────
    val smartTvs =
        t("Smart TVs", "الشاشات الذكية")
    val tvsSub = t(
        "Through your home hub, on the same Wi‑Fi",
        "عن طريق بوابة البيت، على نفس الواي فاي"
    )
    val tvsFound =
        t("Found on your Wi‑Fi", "لقيناها على الواي فاي")
    val addTv = t("Add this TV", "إضافة الشاشة")
    val tvAdded = t(
        "TV added. Look at the TV: choose Allow.",
        "اتضافت. بص على الشاشة واختار «سماح»."
    )
    val noTvYet = t(
        "No TV found yet. The TV must be on and on the same Wi‑Fi as the PC running Komin. Samsung (Tizen, 2016+) is supported.",
        "لسه مفيش شاشة. لازم الشاشة تكون شغالة وعلى نفس الواي فاي بتاع الكمبيوتر اللي عليه كومِن. شاشات سامسونج (Tizen، 2016 وأحدث) مدعومة."
    )
    val tvSetupNote = t(
        "On the TV: Settings → General → External Device Manager → Device Connection Manager: Access notification on. For turning on from standby: Settings → General → Network → Expert settings → Power On with Mobile.",
        "على الشاشة: الإعدادات ← عام ← مدير الأجهزة الخارجية ← مدير اتصال الأجهزة: إشعار الوصول مفعّل. وللتشغيل من الإطفاء: الإعدادات ← عام ← الشبكة ← إعدادات الخبراء ← التشغيل بالموبايل."
    )
    val tvAllow = t(
        "Look at the TV and choose Allow so Komin can control it. Then try a button.",
        "بص على الشاشة واختار «سماح» عشان كومِن يقدر يتحكم فيها. وبعدين جرّب أي زرار."
    )
    val tvOffline = t(
        "The TV isn’t reachable. Is it on the same Wi‑Fi?",
        "الشاشة مش متاحة. هي على نفس الواي فاي؟"
    )
    val tvPower = t("Power", "تشغيل / إطفاء")
    val vol =
        t("Vol", "الصوت")
    val ch =
        t("Ch", "القناة")
    val up = t("Up", "أعلى")
    val down =
        t("Down", "أسفل")
    val left = t("Left", "يسار")
    val right = t("Right", "يمين")
    val backKey =
        t("Back", "رجوع")
    val source =
        t("Source", "المصدر")
    val mute =
        t("Mute", "كتم")
    val tvNote = t(
        "Turning on from standby needs “Power On with Mobile” on the TV (Wake-on-LAN).",
        "التشغيل من الإطفاء محتاج تفعيل «التشغيل بالموبايل» على الشاشة (Wake-on-LAN)."
    )
    val removeTv =
        t("Remove TV", "إزالة الشاشة")

    // ── Monthly usage report (per-strip measured energy) ─────────────────────
    val monthlyReport =
        t("Monthly report", "تقرير الشهر")
    val reportSub = t(
        "Usage on your strips",
        "الاستهلاك من المشتركات"
    )
    val prevMonth =
        t("Previous month", "الشهر السابق")
    val nextMonth =
        t("Next month", "الشهر التالي")
    val loading =
        t("Loading…", "جاري التحميل…")
    val topDevices =
        t("Top devices", "الأكثر استهلاكًا")
    val reportOnly = t(
        "Counts only devices on Komin strips — not your whole home meter.",
        "بيحسب الأجهزة اللي على مشتركات كومِن بس — مش عداد البيت كله."
    )

    // ── Wear OS watch linking ────────────────────────────────────────────────
    val watch =
        t("Watch", "الساعة")
    /**
     * Identical in both languages; it still passes through t like the rest.
     */
    val watchSub =
        t("Wear OS", "Wear OS")
    val connectWatch = t(
        "Connect a watch",
        "ربط ساعة"
    )
    val connectWatchBody = t(
        "Install Komin on the watch, open it and type this code.",
        "نزّل كومِن على الساعة، افتحه واكتب الكود ده."
    )
    val showCode =
        t("Show a code", "إظهار كود")
    val newCode =
        t("New code", "كود جديد")
    val codeValid = t(
        "Valid for 10 minutes, once.",
        "صالح 10 دقائق، لمرة واحدة."
    )
    val watchWhy = t(
        "The watch gets its own key, not your account — remove it here any time. It doesn’t count as “another phone”.",
        "الساعة بتاخد مفتاح خاص بيها مش حسابك — تقدر تشيلها من هنا في أي وقت، ومش بتتحسب «موبايل تاني»."
    )
    val linkedWatches = t(
        "Linked watches",
        "الساعات المرتبطة"
    )
    val neverUsed =
        t("Not used yet", "لسه ما استُخدمتش")

    // ── Plans & subscription ─────────────────────────────────────────────────
    val plans =
        t("Plans", "الباقات")
    /**
     * Same wording as the fallback branch of planName. That branch writes its own literal instead
     * of using this value, so the two must change together to stay alike.
     */
    val noPlan = t("No plan", "بدون باقة")
    val noPlanYet = t(
        "You don’t have a plan yet",
        "لسه ماعندكش باقة"
    )
    val planRequired = t(
        "Choose a plan to add rooms and strips and to switch devices. Safety cut-offs and alerts keep working without one.",
        "اختار باقة عشان تضيف غرف ومشتركات وتتحكم في الأجهزة. الفصل للحماية والتنبيهات شغالين حتى من غير باقة."
    )
    val planUpgradeTv = t(
        "TV control is part of Pro Max.",
        "التحكم في التلفزيون ضمن باقة برو ماكس."
    )
    val yourPlan =
        t("Your plan", "باقتك")
    val perMonth =
        t("/ month", "/ شهر")
    val perYear =
        t("/ year", "/ سنة")
    val fCore = t(
        "Control from anywhere, schedules, scenes, protection",
        "تحكم من أي مكان، مواعيد، أوضاع وحماية"
    )
    val fExtras = t(
        "Widgets, watch, leaving-home automation",
        "ودجت، ساعة، الخروج من البيت"
    )
    val fTv =
        t("TV control", "التحكم في التلفزيون")
    val fNext = t(
        "New device types as they arrive",
        "الأجهزة الجديدة أول ما تنزل"
    )
    val yearlyOnly = t("Yearly only", "سنوي فقط")
    val subscribePlay = t(
        "Subscribe with Google Play",
        "اشترك بـ Google Play"
    )
    val changePlan =
        t("Change plan", "غيّر الباقة")
    val playUnavailable = t(
        "Google Play isn’t available on this device, so plans can’t be bought here.",
        "Google Play مش متاح على الجهاز ده، فمش هينفع تشتري باقة منه."
    )
    val restorePurchase =
        t("Restore a purchase", "استرجاع اشتراك سابق")
    val subscriptionLegal = t(
        "Renews automatically unless cancelled at least 24 hours before the period ends. Cancel any time in Google Play subscriptions. Prices include taxes.",
        "يتجدد تلقائيًا ما لم يُلغَ قبل نهاية الفترة بـ 24 ساعة على الأقل. الإلغاء في أي وقت من اشتراكات Google Play. السعر شامل."
    )
    val playNotReady = t(
        "Google Play is still loading the plans. Try again in a moment.",
        "Google Play لسه بيحمّل الباقات. جرّب كمان شوية."
    )
    val playFailed = t(
        "Google Play couldn’t start the purchase.",
        "Google Play مقدرش يبدأ الشراء."
    )
    val nothingToRestore = t(
        "No Komin purchase on this Google account.",
        "مفيش اشتراك كومِن على حساب جوجل ده."
    )
    val paymentPending = t(
        "Payment pending — the plan turns on when Google confirms it.",
        "الدفع معلّق — الباقة هتتفعّل لما جوجل يأكده."
    )

    // ── Per-outlet device picker ─────────────────────────────────────────────
    val pickPerOutlet = t(
        "Pick what is plugged into each free outlet. Leave the rest empty.",
        "اختر الجهاز الموصّل في كل مخرج متاح، واترك الباقي فارغًا."
    )
    val nothing =
        t("Nothing", "لا شيء")
    val addStripHere =
        t("Add a strip to this room", "إضافة مشترك لهذه الغرفة")

    val detectedHere = t(
        "Strips Komin found on your Wi‑Fi:",
        "مشتركات اكتشفها كومِن على شبكتك:"
    )
    val noneDetected = t(
        "No new strip found. Set one up, or check it is plugged in.",
        "لا يوجد مشترك جديد. قم بإعداد واحد أو تأكد أنه في الكهرباء."
    )
    val rename =
        t("Rename", "إعادة التسمية")
    val addStripHint = t(
        "Add a strip Komin found, or set up a new one",
        "أضف مشتركًا اكتشفه كومِن، أو جهّز مشتركًا جديدًا"
    )
    val whichStrip =
        t("Which strip?", "أي مشترك؟")
    val icon =
        t("Icon", "الأيقونة")

    val daysTab =
        t("Days", "الأيام")
    val devicesTab =
        t("Devices", "أجهزة")
    val sceneTab =
        t("Scene", "وضع")
    val pickSomething =
        t("Pick at least one device", "اختر جهازًا واحدًا على الأقل")
    val badTime = t(
        "Enter the time like 07:30",
        "اكتب الوقت بهذا الشكل 07:30"
    )

    // hub linking
    val linkHubTitle =
        t("Link your home hub", "اربط جهاز البيت")
    val linkHubBody = t(
        "The PC running Komin talks to your strips. Make sure it is on and on this Wi‑Fi, then tap Link.",
        "الكمبيوتر الذي يشغّل كومِن هو الذي يتحدث مع المشتركات. تأكد أنه يعمل وعلى نفس الشبكة، ثم اضغط ربط."
    )
    val linkHub =
        t("Link this PC", "ربط الكمبيوتر")
    val hubLinked = t(
        "Home hub linked. Your strips will show up in a few seconds.",
        "تم ربط جهاز البيت. ستظهر المشتركات خلال ثوانٍ."
    )
    val hubNotFound = t(
        "No Komin PC found on this Wi‑Fi. Is start.bat running?",
        "لم يُعثر على كمبيوتر كومِن في هذه الشبكة. هل start.bat يعمل؟"
    )

    // strip details (info / maintenance)
    val details =
        t("Strip details", "تفاصيل المشترك")
    val model =
        t("Model", "الموديل")
    val firmware =
        t("Firmware", "الإصدار")
    val macAddress =
        t("MAC", "MAC")
    val ipAddress =
        t("Address on Wi‑Fi", "العنوان على الشبكة")
    val wifiSignal =
        t("Wi‑Fi signal", "قوة الواي فاي")
    val totalPower =
        t("Total power", "القدرة الكلية")
    val totalCurrent =
        t("Total current", "التيار الكلي")
    val stripTemp =
        t("Strip temperature", "حرارة المشترك")
    val hottestOutlet =
        t("Hottest outlet", "أسخن مخرج")
    val energyCounter =
        t("Energy counter (all time)", "عدّاد الطاقة (منذ البداية)")
    val uptime =
        t("Powered on for", "يعمل منذ")
    val lastUpdate =
        t("Last update", "آخر تحديث")
    val wifiModule =
        t("Wi‑Fi module", "موديول الواي فاي")
    val outletDetails =
        t("Outlets", "المخارج")

    // plain failure-reason words
    val overloadFlag =
        t("Overload", "حمل زائد")
    val overheatFlag =
        t("Overheat", "سخونة")

    val strips =
        t("Strips", "المشتركات")
    val myStrips =
        t("My strips", "مشتركاتي")
    val hubNoCloud = t(
        "Komin on the PC was started without the server. Close that window and run start.bat, then link again.",
        "كومِن على الكمبيوتر شغّال من غير السيرفر. اقفل نافذته وشغّل start.bat، ثم اربط مرة أخرى."
    )
    val unlinkHub =
        t("Unlink this PC", "فك ربط الكمبيوتر")
    val unlinkHubBody = t(
        "The PC stops controlling your strips and can be linked to another account. Your rooms and devices stay; strips another account's hub takes over are removed from your home.",
        "الكمبيوتر هيبطّل يتحكم في مشتركاتك ويقدر يترابط بحساب تاني. غرفك وأجهزتك بتفضل؛ والمشتركات اللي بوابة حساب تاني تاخدها بتتشال من بيتك."
    )
    val unlinked = t(
        "Unlinked. The PC can now be linked to any account.",
        "اتفك الربط. الكمبيوتر يقدر يترابط بأي حساب دلوقتي."
    )
    val allDevices =
        t("Every device", "كل الأجهزة")
    val yourOwn =
        t("Make your own", "اصنع وضعك")
    val agreeTerms = t(
        "I agree to the Terms of use and the Privacy policy",
        "أوافق على شروط الاستخدام وسياسة الخصوصية"
    )
    val agreeAbroad = t(
        "I agree that my data is stored on servers outside Egypt",
        "أوافق على تخزين بياناتي على خوادم خارج مصر"
    )
    val termsOfUse =
        t("Terms of use", "شروط الاستخدام")
    val privacy =
        t("Privacy policy", "سياسة الخصوصية")
    val downloadData =
        t("Download my data", "تنزيل بياناتي")
    val deleteAccount =
        t("Delete account", "حذف الحساب")
    val deleteAccountBody = t(
        "This deletes your account, home, devices, scenes, schedules and history for good. Your strips keep working and can be added to another account. Enter your password to confirm.",
        "سيُحذف حسابك وبيتك وأجهزتك وأوضاعك ومواعيدك وسجلك نهائيًا. المشتركات نفسها ستظل تعمل ويمكن إضافتها لحساب آخر. اكتب كلمة المرور للتأكيد."
    )
    val deleteForGood =
        t("Delete for good", "حذف نهائي")
    val accountDeleted =
        t("Your account was deleted.", "تم حذف حسابك.")
    val heatWarning = t(
        "Heads up: this switches on a device that heats. Only do it when someone is home to keep an eye on it.",
        "تنبيه: هذا يشغّل جهازًا يسخن. استخدمه فقط عندما يكون أحد في البيت ليراقبه."
    )
    val tapAgain =
        t("Tap again to remove", "اضغط مرة أخرى للحذف")
    /**
     * The 12 is part of the text only; nothing in this class reads or checks a room limit.
     */
    val maxRooms =
        t("You can add up to 12 rooms.", "يمكنك إضافة 12 غرفة كحد أقصى.")

    // Home
    fun detected(n: Int) = t(
        if (n == 1) "New strip detected" else "$n new strips detected",
        if (n == 1) "تم اكتشاف مشترك جديد" else "تم اكتشاف $n مشتركات جديدة",
    )
    fun stripAdded(room: String) = t("Strip added to $room", "تمت إضافة المشترك إلى $room")
    /**
     * The host is inserted unchanged, so whatever form the caller passes appears as is.
     */
    fun foundServer(h: String) = t("Connected to the server at $h", "تم الاتصال بالسيرفر على $h")
    /**
     * The strip id is printed as given, with the ellipsis added after it.
     */
    fun joiningStrip(id: String) = t("Connecting to strip $id…", "جارٍ الاتصال بالمشترك $id…")
    /**
     * Inserts both counts with no singular form, so devicesOn(1, 1) reads "1 of 1 devices on".
     * devicesOnCount further down is the variant that changes its wording by count.
     */
    fun devicesOn(on: Int, total: Int) = t("$on of $total devices on", "$on من $total أجهزة تعمل")
    /**
     * A count of 0 selects the unnumbered label for a lone strip. Any other number, including a
     * negative one, is printed as given, so stripN(2) gives "Strip 2".
     */
    fun stripN(n: Int) = if (n == 0) t("Strip", "المشترك") else t("Strip $n", "مشترك $n")
    fun outlet(n: Int) = t("Outlet $n", "مخرج $n")
    /**
     * 0 asks without a count; any other n appears in the text, so removeStripConfirm(3) gives
     * "Remove this strip and its 3 device(s)?".
     */
    fun removeStripConfirm(n: Int) = if (n == 0)
        t("Remove this strip from the room?", "حذف هذا المشترك من الغرفة؟")
        else t("Remove this strip and its $n device(s)?",
            "حذف المشترك والأجهزة المتصلة به ($n)؟")
    fun movedTo(room: String) = t("Moved to $room", "تم النقل إلى $room")
    /**
     * The parameter w shadows the unit-label property w, so the template prints the number and
     * spells the unit out literally.
     */
    fun typical(w: Int) = t("Typical draw: $w W", "الاستهلاك المعتاد: $w واط")
    fun addTo(type: String, outlet: Int) = t("Add $type to outlet $outlet",
        "إضافة $type في مخرج $outlet")
    // Each strip has 4 outlets.
    fun stripsMeta(n: Int) = if (n == 0) t("No strip yet", "لا يوجد مشترك بعد")
        else t("$n strip" + (if (n > 1) "s" else "") + " · ${n * 4} outlets",
            "$n مشترك · ${n * 4} مخارج")
    fun continueRooms(r: Int) = t("Continue · $r rooms", "متابعة · $r غرف")
    /**
     * English changes form only at exactly 1. 1 gives "1 outlet free", while 0 and 3 give "0
     * outlets free" and "3 outlets free". The Arabic text uses one form for every count.
     */
    fun outletsFree(n: Int) = t(
        if (n == 1) "1 outlet free" else "$n outlets free",
        "$n مخرج متاح"
    )

    // Energy
    fun projected(k: Int) = t("On pace for $k kWh by month end", "المتوقع آخر الشهر $k ك.و.س بنفس المعدل")

    // Problems
    fun problemTitle(p: Problem) = when (p) {
        // With no else branch, this when must cover every Problem value to compile. A new value
        // therefore needs a branch here and in problemHelp.
        Problem.NO_SERVER -> t("No server set", "لم يتم ضبط السيرفر")
        Problem.CONNECTING -> t("Connecting…", "جارٍ الاتصال…")
        Problem.UNREACHABLE -> t("Can’t reach the server", "تعذّر الوصول إلى السيرفر")
        Problem.HUB_OFFLINE -> t("Home hub offline", "جهاز البيت غير متصل")
        Problem.OFFLINE -> t("Strip offline", "المشترك غير متصل")
        Problem.PROTECTION -> t("Cut off for safety", "مفصول للحماية")
    }

    /**
     * The mac argument feeds only the OFFLINE text; the other five branches ignore it.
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
        // takeLast(7) keeps the final seven characters of mac, or the whole value when it is
        // shorter, so a short identifier never throws. A twelve-character value shows only its
        // last seven.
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
     * n counts the devices left unswitched and of is the total attempted: skipped(2, 5) gives "2
     * of 5 devices not switched".
     */
    fun skipped(n: Int, of: Int) = t("$n of $of devices not switched",
        "لم يُنفَّذ الأمر على $n من $of أجهزة")

    fun tierN(n: Int) = t("Tier $n", "الشريحة $n")
    /**
     * k is the whole kWh left before the next price tier, so untilNext(40) gives "40 kWh until the
     * next tier".
     */
    fun untilNext(k: Int) = t("$k kWh until the next tier", "باقي $k ك.و.س على الشريحة التالية")
    fun turnedOn(x: String) = t("$x turned on", "تم تشغيل $x")
    fun turnedOff(x: String) = t("$x turned off", "تم إطفاء $x")
    fun isOnAnswer(x: String) = t("$x is on", "$x يعمل")
    fun isOffAnswer(x: String) = t("$x is off", "$x مطفأ")
    /**
     * Takes the amount already formatted as text, so this function does no rounding of its own.
     */
    fun usageAnswer(k: String) = t("Today so far: $k kWh", "اليوم حتى الآن: $k ك.و.س")
    fun nDevices(n: Int) = t("$n devices", "$n أجهزة")
    /**
     * s is the number of strips and on is how many of them are online: connected(3, 2) gives
     * "Connected · 3 strip(s), 2 online".
     */
    fun connected(s: Int, on: Int) = t("Connected · $s strip(s), $on online", "متصل · $s مشترك، $on متصل")
    /**
     * A null hi marks the open top tier. tierRange(0, 50) gives "0–50", the same in both languages
     * because the template holds only numbers. tierRange(650, null) gives "Over 650".
     */
    fun tierRange(lo: Int, hi: Int?) = hi?.let { t("$lo–$it", "$lo–$it") } ?: t("Over $lo", "أكثر من $lo")
    /**
     * ifBlank replaces an empty or all-whitespace device name with a generic phrase in the chosen
     * language, so the title never ends in nothing.
     */
    fun otherPhoneTitle(name: String) =
        t("Your account is open on ${name.ifBlank { "another phone" }}",
          "حسابك مفتوح على ${name.ifBlank { "موبايل آخر" }}")
    fun otherPhoneBody(left: Int) =
        t("Voltix works on one phone at a time. Continue here and the other phone is signed out. Phone changes left this month: $left.",
          "فولتكس يعمل على موبايل واحد في نفس الوقت. إذا تابعت هنا سيُسجَّل خروج الموبايل الآخر. التغييرات المتبقية هذا الشهر: $left.")
    /**
     * Unlike otherPhoneTitle, this prints the name as passed, with no fallback for a blank one.
     */
    fun phoneLine(name: String, left: Int) =
        t("This phone: $name · $left phone changes left this month",
          "هذا الموبايل: $name · متبقي $left تغييرات هذا الشهر")
    /**
     * The arguments come total first and online second, but the text puts online first:
     * hubStatus(2, 1) gives "Home hubs: 1 of 2 online".
     */
    fun hubStatus(n: Int, online: Int) =
        t("Home hubs: $online of $n online", "أجهزة البيت: $online من $n متصلة")

    // Scenes
    fun sceneRan(name: String) = t("$name is on its way", "جارٍ تنفيذ $name")
    /**
     * Counts are shown as given, so sceneSummary(3, 1) gives "3 on · 1 off" and a zero still
     * appears.
     */
    fun sceneSummary(on: Int, off: Int) =
        t("$on on · $off off", "$on تشغيل · $off إطفاء")
    /**
     * Only the keys "away" and "night" get fixed translated titles, and these override the stored
     * name. null or any other key returns name unchanged. Renaming one of those two built-in
     * scenes therefore does not change what is shown.
     */
    fun sceneTitle(key: String?, name: String): String = when (key) {
        "away" -> t("Away", "خارج البيت")
        "night" -> t("Night", "وضع الليل")
        else -> name
    }

    // Timers & schedules
    fun minutes(n: Int) =
        if (n >= 60 && n % 60 == 0) t("${n / 60} h", "${n / 60} س") else t("$n min", "$n د")
    /**
     * The duration text comes from minutes(), which switches to hours only for a whole number of
     * hours, at least one. 120 gives "2 h" and 60 gives "1 h", while 90 and 45 stay as "90 min"
     * and "45 min".
     */
    fun timerSet(name: String, m: Int) =
        t("$name turns off in ${minutes(m)}", "سيُطفأ $name بعد ${minutes(m)}")
    /**
     * on is nullable, but only true selects the On wording. Both false and null fall to the Off
     * line, unlike scheduleLine, which gives null its own text.
     */
    fun timerLine(on: Boolean?, what: String, at: String): String = when (on) {
        true -> t("On: $what at $at", "تشغيل $what الساعة $at")
        else -> t("Off: $what at $at", "إطفاء $what الساعة $at")
    }
    /**
     * All three states of the Boolean? have a branch, so the when needs no else. true and false
     * name the switch action, and null gives the neutral Run wording for what.
     */
    fun scheduleLine(on: Boolean?, what: String): String = when (on) {
        true -> t("Turn on $what", "تشغيل $what")
        false -> t("Turn off $what", "إطفاء $what")
        null -> t("Run $what", "تنفيذ $what")
    }
    /**
     * Bit 0 is Monday through bit 6 Sunday, matching the order of dayNames. 0x7F (all seven bits) and
     * 0b11111 (Monday to Friday only) get their own labels. Other masks list the set days, so
     * 0b1000001 (65) gives "Mon Sun". Bits above 6 are ignored, and a mask of 0 gives an empty
     * string.
     */
    fun daysLabel(mask: Int): String {
        if (mask == 0x7F) return everyDay
        // Only exactly 0b11111 (31) counts as Monday to Friday. A mask with one more day, such as
        // 0b111111 (63) for Monday to Saturday, falls through to the day list below.
        if (mask == 0b11111) return t("Mon–Fri", "الاثنين–الجمعة")
        // These names start on Monday to match bit 0, unlike days above, which starts on Saturday.
        // Using days here would shift every label by two days.
        val dayNames = if (ar) listOf("اثنين", "ثلاثاء", "أربعاء", "خميس", "جمعة", "سبت", "أحد")
        else listOf("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun")
        // Infix and binds tighter than !=, so each test reads (mask and (1 shl i)) != 0 for i from
        // 0 to 6. For mask 37 (bits 0, 2 and 5) the filter keeps 0, 2 and 5, and the result is
        // "Mon Wed Sat".
        return (0..6).filter { mask and (1 shl it) != 0 }.joinToString(" ") { dayNames[it] }
    }

    // Protection
    fun tempOf(c: Int) = t("$c °C", "$c °م")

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
     * Pairs with alertTitle, which covers the same kinds. For an unknown kind alertTitle returns
     * the raw kind, while this body returns an empty string. Such an alert therefore shows its key
     * as the title and no body text.
     */
    fun alertBody(a: AlertItem): String {
        // Within this function the local v and the parameter a shadow the volt and ampere unit
        // properties, so $v is the alert's formatted value. A null value gives empty text in its
        // place. The value is formatted once here and reused by whichever branch runs.
        val v = a.value?.let { fmt0(it) }.orEmpty()
        // Dispatch is on the exact kind string. under_voltage and over_voltage share one branch,
        // and a kind with no branch gives an empty body.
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

    // ---- Home ----
    fun cutToday(min: Int, at: String) =
        t("Power was cut for $min min · $at", "الكهربا قطعت $min دقيقة · $at")
    /**
     * Shares its name with the voltRange label property; Kotlin calls this function only when two
     * Doubles are passed. Both ends pass through fmt0 before they are placed in the text.
     */
    fun voltRange(min: Double, max: Double) =
        t("Voltage today: ${fmt0(min)}–${fmt0(max)} V",
            "الجهد النهارده: بين ${fmt0(min)} و ${fmt0(max)} فولت")
    fun applianceHarder(name: String) =
        t("$name is running more than usual", "$name شغالة أكتر من العادي")
    /**
     * Both shares are whole percentages: dutyLine(80, 45) gives "Running 80% of the time instead
     * of 45%.".
     */
    fun dutyLine(now: Int, usual: Int) =
        t("Running $now% of the time instead of $usual%.",
            "شغالة $now% من الوقت بدل $usual%.")
    fun outletNewDevice(n: Int, w: String) =
        t("Outlet $n draws $w W", "مخرج $n بيسحب $w واط")
    /**
     * The parameters come minutes first, then volts, but the text names the volts first:
     * tooLowFor(10, 180) gives "Under 180 V for 10 min". tooHighFor below uses the same order.
     */
    fun tooLowFor(min: Int, v: Int) = t("Under $v V for $min min", "تحت $v فولت لمدة $min دقيقة")
    fun tooHighFor(min: Int, v: Int) = t("Over $v V for $min min", "فوق $v فولت لمدة $min دقيقة")

    // ---- Dips ----
    fun cutsSummary(n: Int, total: Int, longest: Int) =
        t("$n cuts in 30 days · $total min in all · longest $longest min",
            "$n مرات في 30 يوم · $total دقيقة كلها · أطولها $longest دقيقة")
    /**
     * Always counts in minutes, unlike minutes(), which turns whole hours into hours:
     * minutesShort(120) gives "120 min".
     */
    fun minutesShort(m: Int) = t("$m min", "$m د")

    // ---- Health ----
    fun learning(days: Int) = t("Learning its usual: $days more days", "بيتعلم عادته: باقي $days أيام")

    // ---- Rules ----
    fun restoreDelayValue(min: Int) = if (min == 0) t("Right away", "على طول")
        else t("After $min min", "بعد $min دقايق")
    /**
     * The wattage arrives as text, so its rounding is left to the caller; the minutes are a plain
     * Int.
     */
    fun offWhenDoneValue(w: String, min: Int) = t("Under $w W for $min min", "تحت $w واط لمدة $min دقيقة")

    // ---- Prayer ----
    fun prayerName(k: String) = when (k) {
        "fajr" -> prayerFajr; "dhuhr" -> prayerDhuhr; "asr" -> prayerAsr
        "maghrib" -> prayerMaghrib; "isha" -> prayerIsha
        "sunrise" -> sunrise; "sunset" -> sunset; else -> k
    }

    // ---- Roles ----
    fun roleName(r: String) = when (r) {
        "owner" -> roleOwner; "full" -> roleFull; "kid" -> roleKid; else -> roleView
    }

    // ---- Sharing a home -------------------------------------------------------------------

    /** What each role can do, said plainly. */
    fun roleHelp(r: String) = when (r) {
        "view" -> t("Sees the state and usage only", "يشوف الحالة والاستهلاك بس")
        "full" -> t("Switches, schedules and settings; not the plan or the family", "يشغّل ويطفي ويعدّل المواعيد؛ مش الباقة ولا الأفراد")
        "kid" -> t("Only the devices you pick, no settings", "الأجهزة اللي تختارها بس، من غير إعدادات")
        else -> t("Everything, the plan and the family", "كل حاجة، والباقة والأفراد")
    }

    /**
     * The code is inserted as given. The 48-hour validity is part of the wording only, and nothing
     * here tracks time.
     */
    fun inviteCode(code: String) = t(
        "Code: $code — valid 48 hours. They enter it in Komin: Settings → Join a home.",
        "الكود: $code — صالح 48 ساعة. يكتبه في كومِن: الإعدادات ← انضم لبيت."
    )

    fun joined(role: String) = t("You joined the home ($role)", "انضميت للبيت ($role)")
    /**
     * owner and role are printed as passed, so a raw role key would appear untranslated unless the
     * caller maps it through roleName.
     */
    fun memberOf(owner: String, role: String) =
        t("You're in $owner's home ($role)", "إنت في بيت $owner ($role)")

    // ---- Timers ---------------------------------------------------------------------------

    fun timerAnswer(on: Boolean, what: String, min: Int): String {
        // Only exactly 15, 30, 60 and 120 get spoken phrases such as half an hour. Any other
        // count, for instance 45 or 90, falls to the numeric minute form. minutes() differs: it
        // turns every whole number of hours into hours.
        val span = when (min) {
            15 -> t("15 minutes", "ربع ساعة")
            30 -> t("half an hour", "نص ساعة")
            60 -> t("an hour", "ساعة")
            120 -> t("2 hours", "ساعتين")
            else -> t("$min min", "$min دقيقة")
        }
        // on picks between the turn-on and turn-off sentences. The span is already in the right
        // language because it was built with the same t.
        return if (on) t("$what will turn on in $span", "$what هيشتغل بعد $span")
               else t("$what will turn off in $span", "$what هيتقفل بعد $span")
    }

    fun alwaysOnNoOff(name: String) =
        t("$name is set to always on. Turn that off on its page first.",
          "$name مضبوط دائم التشغيل. ألغِ ده من صفحته الأول.")

    // ---- Child lock, always-on and restarts -----------------------------------------------

    fun restartNamed(name: String) =
        t("Restart $name (off for 10 s)", "إعادة تشغيل $name (فصل 10 ثوانٍ)")

    // ---- Power draw -----------------------------------------------------------------------

    fun drawing(w: String) = t("Drawing $w W", "بيسحب $w واط")
    fun looksLike(w: String, what: String) =
        t("Drawing $w W — looks like a $what", "بيسحب $w واط — غالبًا $what")
    /**
     * Has the same name as the or label property. This two-argument form joins a and b with the
     * translated word, so or("A", "B") gives "A or B".
     */
    fun or(a: String, b: String) = t("$a or $b", "$a أو $b")

    // ---- Settings -------------------------------------------------------------------------

    fun version(v: String) = t("Komin $v", "كومِن $v")

    // ---- Widgets --------------------------------------------------------------------------

    fun widgetSub(on: Int, at: String) = t("$on on · $at", "$on شغال · $at")

    fun presenceRan(name: String) = t("“$name” ran.", "اتشغّل «$name».")
    fun updatedAt(at: String) = t("Updated $at", "محدّث $at")
    /**
     * English has two forms and Arabic three. 0 gives a sentence with no number in Arabic but "0
     * devices on" in English. 1 gives the singular in both, and 2 or more use the plural template.
     */
    fun devicesOnCount(n: Int) = t(
        if (n == 1) "1 device on" else "$n devices on",
        when (n) {
            0 -> "مفيش جهاز شغال"
            1 -> "جهاز واحد شغال"
            else -> "$n أجهزة شغالة"
        }
    )

    /**
     * The arguments follow the text order: stripsOnlineCount(2, 3) gives "2 of 3 strips online".
     */
    fun stripsOnlineCount(on: Int, all: Int) =
        t("$on of $all strips online", "$on من $all مشتركات متصلة")
    /**
     * Both limits are followed by a bare degree sign with no unit letter, unlike tempOf, which
     * adds the Celsius letter.
     */
    fun tempLimitsNote(warn: Int, cut: Int) =
        t("Warn at $warn° · cut at $cut°", "تحذير من $warn° · فصل عند $cut°")
    fun thisMonthKwh(k: String) = t("This month: $k kWh", "الشهر ده: $k ك.و.س")
    fun topDevice(name: String) = t("Top: $name", "الأعلى: $name")
    /**
     * Uses the singular only at exactly 1 in both languages; 0 takes the plural form.
     */
    fun devicesCount(n: Int) = t(
        if (n == 1) "1 device" else "$n devices",
        if (n == 1) "جهاز واحد" else "$n أجهزة"
    )

    // ---- Automations and presence ---------------------------------------------------------

    fun metersAround(m: Int) = t("$m m around home", "$m م حوالين البيت")
    /**
     * Unlike metersAround, gives only the distance and its unit.
     */
    fun meters(m: Int) = t("$m m", "$m م")

    // ---- Vacation -------------------------------------------------------------------------

    fun sunsetTo(until: String) = t("Sunset to $until", "من المغرب لـ $until")

    /** The sun time with its offset; in Arabic the offset is said in words, before or after. */
    fun sunLine(sun: String, offset: Int): String {
        // The sun key goes through prayerName, so "sunrise" and "sunset" become labels and an
        // unknown key is shown raw.
        val sunName = prayerName(sun)
        if (!ar) {
            // English appends a signed shift. 0 adds nothing, 20 gives " + 20 min", and -20 is
            // negated back to a positive number to give " − 20 min". sunLine("sunset", -20)
            // therefore reads "Sunset − 20 min".
            val shift = when {
                offset == 0 -> ""
                offset > 0 -> " + $offset min"
                else -> " − ${-offset} min"
            }
            return sunName + shift
        }
        // The Arabic wording uses the absolute offset, so -30 and 30 share the half-hour phrase.
        // Only 15, 30, 60 and 120 have phrases; any other distance is written as a number of
        // minutes.
        val shift = when (Math.abs(offset)) {
            15 -> "بربع ساعة"
            30 -> "بنص ساعة"
            60 -> "بساعة"
            120 -> "بساعتين"
            else -> "بـ ${Math.abs(offset)} دقيقة"
        }
        // The sign decides the word order. 0 drops the shift entirely. A negative offset puts the
        // before word ahead of the sun name and a positive one the after word, each followed by
        // the shift.
        return when {
            offset == 0 -> "مع $sunName"
            offset < 0 -> "قبل $sunName $shift"
            else -> "بعد $sunName $shift"
        }
    }

    // ---- Smart TVs ------------------------------------------------------------------------

    fun tvState(tv: TvItem): String {
        // online is tested first, so an offline TV reads as offline whatever its power and pairing
        // fields hold.
        if (!tv.online) {
            return t("Offline", "مش متصلة")
        }
        // Only the exact power value "on" counts as on, and every other value reads as standby.
        // The waiting-for-Allow suffix is added only to an online TV that is on and not yet
        // paired.
        if (tv.power == "on") {
            return t("On", "شغالة") +
                if (!tv.paired) t(" · waiting for Allow", " · مستنية «سماح»") else ""
        }
        return t("Standby", "مطفية")
    }

    /**
     * Takes java.time's full month name in an Arabic or English locale, then adds a space and the
     * year. The year is converted as a plain Int, so its digits are Western in both languages.
     */
    fun monthName(m: YearMonth): String =
        m.month.getDisplayName(TextStyle.FULL, if (ar) Locale("ar") else Locale.ENGLISH) + " " + m.year

    /**
     * A positive pct takes the up arrow. Zero and negative values take the down arrow with the
     * sign removed, so 0 gives "↓ 0%" and -12 gives "↓ 12% vs" followed by prev. The Arabic text
     * uses the Arabic percent sign.
     */
    fun vsLastMonth(pct: Int, prev: String): String =
        t(if (pct > 0) "↑ $pct% vs $prev" else "↓ ${-pct}% vs $prev",
          if (pct > 0) "↑ $pct٪ عن $prev" else "↓ ${-pct}٪ عن $prev")

    fun peakDay(day: String, kwh: String): String =
        t("Peak day: the $day · $kwh kWh", "أعلى يوم: يوم $day · $kwh ك.و.س")

    fun lastUsed(at: String): String = t("Last used $at", "آخر استخدام $at")

    // plan names: bundled translation when there is one, otherwise the built-in names
    fun planName(key: String?): String {
        // Looks the key up in PlanNames.names, which may hold an English and Arabic pair for the
        // plan. A null key is passed to the lookup as it is.
        val bundled = PlanNames.names[key]
        // t returns a non-null String, so ?.let always runs and returns. Any entry that is found
        // wins, and the built-in names below apply only to keys without one.
        if (bundled != null) t(bundled.first, bundled.second)?.let { return it }
        // null and every key other than the three listed read as "No plan". This matches the
        // noPlan property's wording but is written separately.
        return when (key) {
            "promax" -> t("Pro Max", "برو ماكس")
            "pro" -> t("Pro", "برو")
            "basic" -> t("Basic", "عادية")
            else -> t("No plan", "بدون باقة")
        }
    }

    /**
     * renews picks the renewal wording; otherwise until is shown as the end of the plan. until
     * arrives already formatted as text.
     */
    fun currentPlanLine(name: String, until: String, renews: Boolean): String =
        if (renews) t("Your plan: $name · renews $until", "باقتك: $name · بتتجدد $until")
        else t("Your plan: $name · until $until", "باقتك: $name · لحد $until")

    /**
     * Any what other than "rooms" takes the strip wording. English adds an s whenever allowed is
     * not 1, so 0 gives "0 rooms"; the Arabic text does not change for plurals.
     * planLimit("strips", 1, "Pro") gives "Your plan allows 1 strip. Pro has more."
     */
    fun planLimit(what: String, allowed: Int, needs: String): String =
        if (what == "rooms") {
            t("Your plan allows $allowed room${if (allowed != 1) "s" else ""}. $needs has more.",
              "باقتك بتسمح بـ $allowed غرفة. باقة $needs فيها أكتر.")
        } else {
            t("Your plan allows $allowed strip${if (allowed != 1) "s" else ""}. $needs has more.",
              "باقتك بتسمح بـ $allowed مشترك. باقة $needs فيها أكتر.")
        }

    /**
     * A null count means unlimited. The English parts are built before t and the Arabic ones
     * inside it, with the same rules. planLimits(3, null) gives "3 strips · unlimited rooms", and
     * planLimits(1, 1) gives "1 strip · 1 room".
     */
    fun planLimits(strips: Int?, rooms: Int?): String {
        val s = strips?.let { if (it == 1) "1 strip" else "$it strips" } ?: "unlimited strips"
        val r = rooms?.let { if (it == 1) "1 room" else "$it rooms" } ?: "unlimited rooms"
        return t("$s · $r",
            "${strips?.let { if (it == 1) "مشترك واحد" else "$it مشتركات" } ?: "مشتركات بلا حدود"} · " +
            "${rooms?.let { if (it == 1) "غرفة واحدة" else "$it غرف" } ?: "غرف بلا حدود"}")
    }

    /**
     * The plan name is placed as given; pass it through planName first if a translated name is
     * wanted.
     */
    fun planActive(name: String): String = t("$name is on. Thank you!", "باقة $name اتفعّلت. شكرًا!")
    /**
     * names arrives as one prepared string, so listing and joining several devices is left to the
     * caller. The Arabic verb stays singular whatever names holds.
     */
    fun noConfirm(names: String): String =
        t("$names didn’t respond. Check the strip and try again.",
          "$names لم يستجب. تأكد من المشترك وحاول مرة أخرى.")
    /**
     * Uses the singular only at exactly 1, and the Arabic singular leaves out the number.
     */
    fun addN(n: Int): String =
        t(if (n == 1) "Add 1 device" else "Add $n devices",
          if (n == 1) "إضافة جهاز" else "إضافة $n أجهزة")
    /**
     * The thresholds are tested from strongest down, and each is inclusive: -55 is Excellent, -60
     * Good, -70 Fair and -80 Weak.
     */
    fun signalWord(rssi: Int): String = when {
        rssi >= -55 -> t("Excellent", "ممتازة")
        rssi >= -67 -> t("Good", "جيدة")
        rssi >= -75 -> t("Fair", "متوسطة")
        else -> t("Weak", "ضعيفة")
    }

    /**
     * Shows at most two units and drops the smaller remainder. 93784 seconds is 1 day, 2 hours and
     * 3 minutes, and reads "1 d 2 h". 3725 seconds reads "1 h 2 min". Anything under a minute
     * reads "0 min".
     */
    fun duration(sec: Long): String {
        // Each unit is the remainder within the next larger one. h counts the hours left after
        // whole days and m the minutes left after whole hours, so the three values never overlap.
        val d = sec / 86400; val h = sec % 86400 / 3600; val m = sec % 3600 / 60
        return when {
            d > 0 -> t("$d d $h h", "$d يوم $h س")
            h > 0 -> t("$h h $m min", "$h س $m د")
            else -> t("$m min", "$m د")
        }
    }

    /**
     * All three readings arrive as text, so the caller decides their rounding and decimal
     * separator.
     */
    fun outletLine(w: String, a: String, kwh: String): String =
        t("$w W · $a A · $kwh kWh total", "$w واط · $a أمبير · $kwh ك.و.س إجمالي")

    /**
     * Bypasses t and reads the same in both languages: stripsOnline(2, 3) gives "2/3".
     */
    fun stripsOnline(on: Int, total: Int): String = "$on/$total"

    /**
     * A blank owner, empty or only whitespace, gets wording that refers to another account without
     * naming it. Otherwise the owner name appears twice in the steps.
     */
    fun hubAlreadyLinked(owner: String): String =
        if (owner.isBlank())
            t("This PC is the home hub of another account. To move it here, sign in with that account → Settings → Home hub → Unlink this PC, then link it again.",
              "الكمبيوتر ده بوابة بيت لحساب تاني. عشان تنقله للحساب ده: ادخل بالحساب التاني ← الإعدادات ← بوابة البيت ← فك ربط الكمبيوتر، وبعدين اربطه تاني.")
        else
            t("This PC is the home hub of $owner. To move it here, sign in as $owner → Settings → Home hub → Unlink this PC, then link it again.",
              "الكمبيوتر ده بوابة بيت حساب $owner. عشان تنقله للحساب ده: ادخل بـ $owner ← الإعدادات ← بوابة البيت ← فك ربط الكمبيوتر، وبعدين اربطه تاني.")
}
