package life.komin.app

import android.content.SharedPreferences
import java.time.YearMonth
import java.time.format.TextStyle
import java.util.Locale

/**
 * Holds every user-facing string in English or Arabic. The language is fixed when the instance is
 * built, because all the vals below are evaluated once in the constructor. After the "lang"
 * preference changes, a new Str is needed to pick up the switch.
 */
class Str(prefs: SharedPreferences) {
    /**
     * Only the exact value "ar" selects Arabic. A missing key or any other value falls back to
     * English.
     */
    val ar: Boolean = prefs.getString("lang", "en") == "ar"

    /**
     * Both arguments are built before one is chosen, so every call formats the English and the
     * Arabic text.
     */
    private fun t(en: String, ar: String) = if (this.ar) ar else en

    /**
     * The month name comes from the locale, but the year is appended as a plain Int. It therefore
     * keeps ASCII digits in Arabic too, e.g. a March 2024 month in English gives "March 2024".
     */
    fun monthName(m: YearMonth): String =
        m.month.getDisplayName(TextStyle.FULL, if (ar) Locale("ar") else Locale.ENGLISH) + " " + m.year

    /**
     * A pct of 0 takes the "↓" branch. Negative values are negated so only the arrow carries the
     * sign, e.g. -12 shows "↓ 12%".
     */
    fun vsLastMonth(pct: Int, prev: String): String =
        t(if (pct > 0) "↑ $pct% vs $prev" else "↓ ${-pct}% vs $prev",
          if (pct > 0) "↑ $pct٪ عن $prev" else "↓ ${-pct}٪ عن $prev")

    /**
     * The day and kWh values arrive already formatted as text, so number formatting is the
     * caller's job.
     */
    fun peakDay(day: String, kwh: String): String =
        t("Peak day: the $day · $kwh kWh", "أعلى يوم: يوم $day · $kwh ك.و.س")

    fun lastUsed(at: String): String = t("Last used $at", "آخر استخدام $at")

    // plan names: bundled translation when there is one, otherwise the built-in names
    fun planName(key: String?): String {
        // A null key is a valid lookup here and simply finds no bundled entry.
        val b = PlanNames.names[key]
        // If the bundled entry exists but its text for the active language is null, the lookup
        // falls through to the built-in names instead of returning nothing.
        if (b != null) t(b.first, b.second)?.let { return it }
        // Any key not listed below, including null, reads as "No plan".
        return when (key) {
            "promax" -> t("Pro Max", "برو ماكس")
            "pro" -> t("Pro", "برو")
            "basic" -> t("Basic", "عادية")
            else -> t("No plan", "بدون باقة")
        }
    }

    /**
     * The until text is inserted as given. Only the verb changes: "renews" when the plan
     * auto-renews, "until" when it does not.
     */
    fun currentPlanLine(name: String, until: String, renews: Boolean): String =
        if (renews) t("Your plan: $name · renews $until", "باقتك: $name · بتتجدد $until")
        else t("Your plan: $name · until $until", "باقتك: $name · لحد $until")

    fun planLimit(what: String, allowed: Int, needs: String): String =
        if (what == "rooms") {
            // The English form pluralizes for every count except 1, so 0 gives "0 rooms". The
            // Arabic form uses one wording for all counts.
            t("Your plan allows $allowed room${if (allowed != 1) "s" else ""}. $needs has more.",
              "باقتك بتسمح بـ $allowed غرفة. باقة $needs فيها أكتر.")
        } else {
            t("Your plan allows $allowed strip${if (allowed != 1) "s" else ""}. $needs has more.",
              "باقتك بتسمح بـ $allowed مشترك. باقة $needs فيها أكتر.")
        }

    /**
     * A null limit means unlimited. For example, strips = 1 and rooms = null gives "1 strip ·
     * unlimited rooms".
     */
    fun planLimits(strips: Int?, rooms: Int?): String {
        val s = strips?.let { if (it == 1) "1 strip" else "$it strips" } ?: "unlimited strips"
        val r = rooms?.let { if (it == 1) "1 room" else "$it rooms" } ?: "unlimited rooms"
        // The Arabic half rebuilds its parts from strips and rooms, because s and r hold English
        // text only.
        return t("$s · $r",
            "${strips?.let { if (it == 1) "مشترك واحد" else "$it مشتركات" } ?: "مشتركات بلا حدود"} · " +
            "${rooms?.let { if (it == 1) "غرفة واحدة" else "$it غرف" } ?: "غرف بلا حدود"}")
    }

    fun planActive(name: String): String = t("$name is on. Thank you!", "باقة $name اتفعّلت. شكرًا!")
    fun noConfirm(names: String): String =
        t("$names didn’t respond. Check the strip and try again.",
          "$names لم يستجب. تأكد من المشترك وحاول مرة أخرى.")
    fun addN(n: Int): String =
        t(if (n == 1) "Add 1 device" else "Add $n devices",
          if (n == 1) "إضافة جهاز" else "إضافة $n أجهزة")
    /**
     * The thresholds are inclusive and checked from strongest to weakest. So -55 reads
     * "Excellent", -56 "Good", -67 "Good", -68 "Fair", and anything below -75 "Weak".
     */
    fun signalWord(rssi: Int): String = when {
        rssi >= -55 -> t("Excellent", "ممتازة")
        rssi >= -67 -> t("Good", "جيدة")
        rssi >= -75 -> t("Fair", "متوسطة")
        else -> t("Weak", "ضعيفة")
    }

    fun duration(sec: Long): String {
        // Example: 90061 s gives d = 1, h = 1, m = 1. Only the two largest units are shown, and
        // seconds are always dropped, so any value under 60 s shows "0 min".
        val d = sec / 86400; val h = sec % 86400 / 3600; val m = sec % 3600 / 60
        return when {
            // Once there is at least one day, minutes are left out: 90061 s shows "1 d 1 h".
            d > 0 -> t("$d d $h h", "$d يوم $h س")
            h > 0 -> t("$h h $m min", "$h س $m د")
            else -> t("$m min", "$m د")
        }
    }

    fun outletLine(w: String, a: String, kwh: String): String =
        t("$w W · $a A · $kwh kWh total", "$w واط · $a أمبير · $kwh ك.و.س إجمالي")

    /**
     * Not passed through t, so both languages show the same "on/total" text, e.g. "2/3".
     */
    fun stripsOnline(on: Int, total: Int): String = "$on/$total"

    /**
     * A blank owner, including whitespace only, switches to wording that names no account.
     */
    fun hubAlreadyLinked(owner: String): String =
        if (owner.isBlank())
            t("This PC is the home hub of another account. To move it here, sign in with that account → Settings → Home hub → Unlink this PC, then link it again.",
              "الكمبيوتر ده بوابة بيت لحساب تاني. عشان تنقله للحساب ده: ادخل بالحساب التاني ← الإعدادات ← بوابة البيت ← فك ربط الكمبيوتر، وبعدين اربطه تاني.")
        else
            t("This PC is the home hub of $owner. To move it here, sign in as $owner → Settings → Home hub → Unlink this PC, then link it again.",
              "الكمبيوتر ده بوابة بيت حساب $owner. عشان تنقله للحساب ده: ادخل بـ $owner ← الإعدادات ← بوابة البيت ← فك ربط الكمبيوتر، وبعدين اربطه تاني.")

    // TV remote
    val tvAllow = t("Allow TV", "السماح للتلفزيون")
    val tvOffline = t("TV is offline (It’ll reconnect within a minute)", "التلفزيون غير متصل (سيعاود الاتصال خلال دقيقة)")
    val tvPower = t("Turn the TV on/off", "تشغيل/إطفاء التلفزيون")
    val vol = t("Volume", "الصوت")
    val ch = t("Channel", "القناة")
    val up = t("Up", "أعلى")
    val down = t("Down", "أسفل")
    val left = t("Left", "يسار")
    val right = t("Right", "يمين")
    val backKey = t("Back", "رجوع")
    val source = t("Source", "المدخل")
    val mute = t("Mute", "كتم")
    val tvNote = t("Control disappears when the TV isn’t connected. Volume steps are small; press repeatedly.",
        "يختفي التحكم عند عدم توفر التلفزيون. التغيير صغير؛ كرر الضغط للتعديل.")

    val removeTv = t("Remove this TV", "إزالة التلفزيون")
    val monthlyReport = t("Monthly report", "التقرير الشهري")
    val reportSub =
        t("Your strips’ usage and cost, month by month", "استهلاك مشتركاتك وتكلفتها شهرًا بعد شهر")
    val prevMonth = t("Previous month", "الشهر السابق")
    val nextMonth = t("Next month", "الشهر التالي")
    val loading = t("Loading…", "جاري التحميل…")
    val topDevices = t("Top devices", "أعلى الأجهزة استهلاكًا")
    val reportOnly = t("The same strip on several days stays one device here. Daily numbers stay in the normal reports.","المشترك الواحد في عدة أيام يبقى جهازًا واحدًا هنا؛ والأرقام اليومية تظل في التقارير العادية.")
    val watch = t("watch", "ساعة")
    val watchSub = t("Alerts and daily summary", "تنبيهات وملخص يومي")
    val connectWatch = t("Connecting a watch", "ربط الساعة")
    val connectWatchBody =
        t("1. Photo on your watch → scan the QR below (or type the code).\n" +
          "2. Allow notifications when asked, and keep the watch in armed mode (Bluetooth + GPS on permanently) so the connection survives Doze.\n" +
          "3. Settings → Bluetooth → tap our hub name → Connect.\n" +
          "The watch’s face remote shows your live mode, overrides and the estimated monthly cost.",
          "1. التطبيق ساعتك ← مسح: ادخل صورة الساعة ثم images: امسح رمز QR تحت (أو اكتب الكود).\n" +
          "2. اسمح بالإشعارات لما يُطلب منك، وخلي الساعة في المسلح (Bluetooth + القيادة فاتحين باستمرار) عشان الاتصال يفضل ثابت.\n" +
          "3. اضغط القائمة (⣿) ← بطارية ← تحسين ← اختر all ← information ← المشتركات ← اضغط القائمة (⋮) → تطبيقات مميزة ← خدمات مخصصة وغير محسنة ← كل التطبيقات images: إعداد ← أجهزة متصلة أو Bluetooth ← وصل ← External companion devices ← اختر COMPANION DEVICES إدارة الأجهزة devices.\n" +
          "يعرض الساعة وضعك الحالي والتجاوزات.")
    val showCode = t("Show pairing QR / code", "إظهار رمز QR / الكود")
    val newCode = t("New code", "كود جديد")
    val codeValid = t("This code stays valid for 15 minutes.", "يظل هذا الكود صالحًا لمدة 15 دقيقة.")
    val watchWhy = t("Why the watch? You leave your phone or another room. The watch is on your wrist, reconnects on its own, and catches alerts while the phone naps.","لماذا ساعة؟ لأنك تترك هاتفك أو تذهب لغرفة أخرى. الساعة على معصمك، تعود للاتصال تلقائيًا، وتلاحظ التنبيهات وهاتفك نائم.")
    val linkedWatches = t("Linked watches", "الساعات المقترنة")
    val neverUsed = t("Never used yet", "لم يتم استخدامه بعد")
    val plans = t("Plans", "الباقات")
    val noPlan = t("No plan", "بلا باقة")
    val noPlanYet = t(
        "Pick a plan to get things going. Tap one to see what it includes.",
        "اختر باقة لبدء التشغيل. اضغط لعرض المميزات."
    )
    val planRequired =
        t("Subscribe to use the app", "اشترك لاستخدام التطبيق")
    val planUpgradeTv = t(
        "Your monthly total adds every room. Higher plans allow TV + AC control blocks.",
        "يجمع إجمالي الفاتورة الشهري كل الغرف. البواقي الأعلى تتيح التحكم في التلفزيون والتكييف."
    )
    val yourPlan = t("Your plan", "الباقة الحالية")
    val perMonth = t("/month", "/شهريًا")
    val perYear = t("/year", "/سنويًا")
    val fCore = t("All 4 usage views + monthly report", "العروض الأربعة للاستهلاك + التقرير الشهري")
    val fExtras =
        t("FOMO (hourly anomalies), smart defaults, CSV export, color room chips or themes on top, when shipped", "حالات FOMO (الشذوذ الساعي) والإعدادات الذكية وتصدير CSV وألوان الغرف على البلاطات أو الثيمات عند توفرها")
    val fTv = t(
        "TV control (paired via the hub — our 4K remote isn’t exposed for local pairing)",
        "التحكم في التلفزيون (يقترن عبر البوابة — لا يمكن اقتران ريموت 4K محليًا)"
    )
    val fNext = t("Coming next", "ميزات قادمة")
    val yearlyOnly = t("One payment, 12 months, no renewals", "دفعة واحدة لمدة 12 شهرًا بدون تجديد")
    val subscribePlay = t("Subscribe with Google Play", "اشترك عبر Google Play")
    val changePlan = t("Change plan (billed pro-rata)", "تغيير الباقة (حساب نسبي)")
    val playUnavailable = t(
        "Plans from Google Play aren’t live on this app version. Please try the1 Play Store version when available",
        "لا تزال الباقات من Google Play غير متاحة. حاول مجددًا في سناب شات"
    )

    val restorePurchase = t("Restore purchases", "استعادة المشتريات")
    val subscriptionLegal = t(
        "Payment is charged to your Google Play account. Manage or cancel from your Play subscriptions anytime; the current period runs out before any change. Renews automatically unless cancelled, at least a day before the period ends. SAR prices include VAT shown before you pay.",
        "يُدفع المبلغ عبر حساب Google Play. يمكنك إدارة الاشتراك أو إلغاؤه من اشتراكات Play في أي وقت؛ سريانه يمتد للفترة الحالية قبل أي تغيير. يتجدد تلقائيًا ما لم تلغه قبل نهاية الفترة بيوم على الأقل. الأسعار بالريال شاملة للضريبة المعروضة قبل الدفع."
    )
    val playNotReady = t(
        "The store isn’t ready on this device yet. Wait a few moments and try again.",
        "المتجر ليس جاهزًا على هذا الجهاز بعد. انتظر قليلًا ثم حاول مرة أخرى."
    )
    val playFailed = t("Purchase couldn’t start. Please try again.", "تعذر بدء عملية الشراء. حاول مرة أخرى.")
    val nothingToRestore = t("There is no active plan to restore.", "لا توجد باقة نشطة لاستعادتها.")
    val paymentPending = t("Payment pending…", "الدفع قيد المعالجة…")

    val pickPerOutlet = t("Pick which outlet each room has", "حدّد المأخذ في كل غرفة")
    val nothing = t("Nothing", "لا شيء")
    val addStripHere = t("Add a strip here", "أضف مشتركًا هنا")
    val detectedHere = t("Detected in this room", "مكتشف في هذه الغرفة")
    val noneDetected = t("None found on the network", "لم يُكتشف أي جهاز على الشبكة")
    val rename = t("Rename", "إعادة تسمية")
    val addStripHint = t(
        "Plug it in first, give it a moment, then rescan.",
        "وصّل المشترك أولًا، وانتظر قليلًا، ثم أعد المسح."
    )

    val whichStrip =
        t("Which strip?", "أي مشترك؟")
    val icon = t("Icon", "الأيقونة")

    val days7 = t("Last 7 days", "آخر 7 أيام")
    val devicesTab = t("Devices", "الأجهزة")
    val sceneTab = t("Scene", "المشهد")

    val pickSomething =
        t("Pick something to control", "اختر شيئًا للتحكم فيه")
    val badTime = t("Time like 14:00 or 2pm", "وقت مثل 14:00 أو 2م")

    // home hub
    val linkHubTitle =
        t("Home hub", "بوابة البيت")
    val linkHubBody =
        t("Keep this PC on 24/7 and it becomes your home’s always-on bridge: phones, tablets and TVs on the same Wi-Fi reach Komin through it, at home even when your internet is off.", "اجعل هذا الكمبيوتر يعمل 24/7 لتصبح بوابة منزلك الدائمة: الهواتف والألواح والتلفزيونات على نفس شبكة Wi-Fi تصل إلى كومن عبرها، وفي المنزل حتى عند انقطاع الإنترنت، بدون إعداد آخر.")
    val linkHub =
        t("Make this PC your home hub", "جعل هذا الكمبيوتر بوابة منزلك")
    val hubLinked =
        t("This PC is now Homebase-connected. To switch accounts, unlink it here first.", "هذا الكمبيوتر الآن متصل بـ Homebase. لتبديل الحسابات، افصله من هنا أولاً.")
    val hubNotFound =
        t("That code didn’t match a home hub. Check admin.homebase.example on the PC and try again (the code expires quickly).", "الرمز لم يتطابق مع بوابة منزلية. تحقق من admin.homebase.example على الكمبيوتر وحاول مرة أخرى (الكود ينتهي قريبًا).")

    // one strip's live detail page
    val details = t("Details", "التفاصيل")
    val model = t("Model", "الموديل")
    val firmware = t("Firmware", "الإصدار")
    val macAddress = t("MAC address", "عنوان MAC")
    val ipAddress = t("IP address", "عنوان IP")
    val wifiSignal = t("Wi-Fi signal", "إشارة Wi-Fi")
    val totalPower = t("Total power", "إجمالي الطاقة")
    val totalCurrent = t("Total current", "إجمالي التيار")
    val stripTemp = t("Strip temperature", "درجة حرارة المشترك")
    val hottestOutlet = t("Hottest outlet", "أعلى مأخذ حرارةً")
    val energyCounter = t("Energy counter", "عداد الطاقة")
    val uptime = t("Uptime", "مدة التشغيل")
    val lastUpdate = t("Last update", "آخر تحديث")
    val wifiModule = t("Wi-Fi module", "وحدة Wi-Fi")
    val outletDetails = t("Outlet details", "تفاصيل المآخذ")
    val overloadFlag = t("🔴 Overload reported: open the strip app", "🔴 تم الإبلاغ عن حمولة زائدة: افتح تطبيق المشترك")
    val overheatFlag = t("🔴 Overheat detected: unplug whatever’s on it", "🔴 تم اكتشاف ارتفاع حرارة: افصل ما على المشترك")

    // every strip on the account
    val strips = t("Strips", "المشتركات")

    // strips screen
    val myStrips = t("My strips", "مشتركاتي")
    val hubNoCloud = t("", "")
    val unlinkHub =
        t("Unlink this PC", "فك ربط هذا الكمبيوتر")
    val unlinkHubBody =
        t("This PC stops being the home hub. The other account can link it again any time.", "هذا الكمبيوتر يتوقف عن العمل كبوابة MINI. يمكن لحسابك الآخر أن يربطه مرة أخرى في أي وقت.")
    val unlinked =
        t("This PC is not a Homebase-connected PC yet. To add it now, sign in here and tap “Make this PC your home hub”.", "هذا الكمبيوتر ليس متصلاً بـ Homebase بعد. لإضافته الآن، سجل الدخول هنا واضغط “جعل هذا الكمبيوتر بوابة منزلك”.")
    val allDevices = t("Devices", "الأجهزة")

    val yourOwn = t("your own", "خاصة بك")

    val agreeTerms = t("Agree to the Terms of Use above to continue", "وافق على شروط الاستخدام أعلاه للمتابعة")
    val agreeAbroad = t("Agree to the transfer notice above to continue", "وافق على إشعار النقل أعلاه للمتابعة")
    val termsOfUse = t("Terms of use", "شروط الاستخدام")
    val privacy = t("Privacy", "الخصوصية")
    val downloadData = t(
        "Download my data",
        "تحميل الحساب الحسابات",
    )
    val deleteAccount = t("Delete account", "حذف الحساب")
    val deleteAccountBody = t(
        "This permanently deletes your account and all associated data from our servers, cannot be undone, and any active subscription should be cancelled first from Google Play subscriptions.",
        "سيحذف هذا الإجراء حسابك وجميع البيانات المرتبطة به من خوادمنا نهائيًا، ولا يمكن التراجع عنه. يجب إلغاء أي اشتراك نشط أولاً من Google Play.",
    )
    val deleteForGood = t("Delete forever", "احذف الى الأبد")
    val accountDeleted = t("Your account has been deleted.", "تم حذف حسابك.")
    val heatWarning = t(
        "⚠ A sensor on this outlet is running hot. Settle what’s plugged in before it gets worse.",
        "⚠ جهاز استشعار في هذا المأخذ يعمل بدرجة حرارة عالية. أصلح وضع الأدوات المتصلة قبل أن يسوء الأمر أكثر.",
    )
    val tapAgain = t("Press once more to delete", "اضغط مرة أخيرة للحذف")
    val maxRooms =
        t("Room limit reached", "وصلت للحد الأقصى من الغرف")
}
