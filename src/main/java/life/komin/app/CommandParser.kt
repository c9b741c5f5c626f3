package life.komin.app

/**
 * Resolves what the user said to IDs, namely plain name plus synonym aliases,
 * accent free and prefix tolerant, English plus Arabic. Questions are kept apart
 * from switch commands. Pure logic, no Android dependency, so it runs in unit tests.
 */
object CommandParser {

    data class Target(val id: String, val name: String, val typeKey: String, val roomId: String)
    data class Place(val id: String, val name: String, val typeKey: String)

    sealed interface Result {
        data class Switch(val on: Boolean, val deviceIds: List<String>) : Result
        data class Scene(val id: String) : Result
        /** "turn off the lights in five minutes". */
        data class Timer(val on: Boolean, val deviceIds: List<String>, val minutes: Int) : Result
        /** A timed command's [minutes] carry over to the device that the user then picks. */
        data class Ambiguous(val on: Boolean?, val deviceIds: List<String>, val minutes: Int? = null) : Result
        data class Ask(val deviceIds: List<String>) : Result
        data object UsageToday : Result
        data object NotUnderstood : Result
    }

    // Intent words.
    private val ON_WORDS = setOf("", "start", "enable", "open", "activate")
    private val OFF_WORDS = setOf("off", "stop", "disable", "close", "kill", "deactivate")
    private val ON_PHRASES = listOf("turn on", "switch on", "power on")
    private val OFF_PHRASES = listOf("turn off", "switch off", "power off", "shut off", "shut down")

    // Word beginnings that also count as on or off.
    private val ON_STEMS = listOf("شغل", "افتح", "ولع", "اشعل")
    private val OFF_STEMS = listOf("اطف", "طفي", "اقفل", "قفل", "سكر", "افصل", "فصل", "وقف", "بطل")
    private val ALL_WORDS = setOf("all", "everything", "كل", "كله", "جميع")
    // A question about a device must never act like a command to it.
    private val QUESTION_WORDS = setOf("is", "are", "هل")
    // Asking what things used needs an explicit usage phrase.
    private val USAGE_WORDS = listOf("how much", "usage", "consumption", "صرفنا", "صرف", "استهلاك", "استهلكنا")
    // Device classes (Target.typeKey) and the words that name them.
    val DEVICE_ALIASES: Map<String, List<String>> = mapOf(
        "" to listOf("", "", "", "", "", "", "", ""),
        "heater" to listOf("heater", "radiator", "دفايه", "مدفاه"),
        "" to listOf("", "", "", "", "", "", "", "", ""),
        "fridge" to listOf("", "", "", ""),
        "washer" to listOf("washer", "washing machine", ""),
        "kettle" to listOf("", "", ""),
        "microwave" to listOf("", "", "", ""),
        "water_heater" to listOf("water heater", "boiler", "geyser", ""),
        "" to listOf("", "", ""),
        "lamp" to listOf("", "", "", "", "", "", "", "", ""),
        "laptop" to listOf("laptop", "notebook", "", "لاب توب"),
        "" to listOf("", "", "", "", "", "", ""),
        "monitor" to listOf(
            "monitor", "computer screen", "pc screen", "display",
            "",
            "شاشه كمبيوتر", "شاشه الكمبيوتر", "شاشه بي سي"
        ),
        "console" to listOf("", "", "", "", "", "", "", "", "", "", "", "", ""),
        "espresso" to listOf("", "", "", "", "", "", "", ""),
        "coffee" to listOf(
            "coffee maker",
            "coffee machine",
            "coffee",
            "",
            "ماكينه قهوه",
            "مكنه قهوه",
            "كوفي ميكر",
        ),
        "router" to listOf("", "", "", "", "", ""),
        "charger" to listOf("charger", ""),
    )
    // Looser aliases, tried only when no device matched by name or class.
    private val FALLBACK_ALIASES: Map<String, List<String>> = mapOf(
        "laptop" to listOf("", "", "", ""),
        "" to listOf("laptop", ""),
        "espresso" to listOf("coffee", ""),
        "coffee" to listOf("espresso", ""),
    )
    // Room classes (Place.typeKey) and the words that name them.
    val ROOM_ALIASES: Map<String, List<String>> = mapOf(
        "living" to listOf("living room", "living", "lounge", "sitting room", "", "", ""),
        "bedroom" to listOf("", "", ""),
        "kitchen" to listOf("kitchen", ""),
        "office" to listOf("office", "study", ""),
        "bathroom" to listOf("bathroom", "toilet", ""),
        "kids" to listOf("", "", "", "", "", ""),
        "guest" to listOf("guest room", "guest", ""),
        "reception" to listOf("", "", ""),
    )

    // Scene words -> canonical scene classes. Plus the scene's own name, which
    // always matches itself.
    val SCENE_ALIASES: Map<String, List<String>> = mapOf(
        "night" to listOf(
            "تصبح على خير", "تصبحوا على خير", "", "", "",
            "وضع النوم", "good night", "goodnight", "bedtime", "night mode"
        ),
        "away" to listOf(
            "", "", "", "", "وضع الخروج", "خارج البيت", "we re leaving", "we are leaving", "leaving home", "away mode",
        ),
    )

    private val NUMBER_WORDS = mapOf(
        "" to 1, "" to 2, "" to 3, "" to 3, "" to 3, "" to 3, "" to 4, "" to 4, "" to 5, "" to 5,
        "" to 10, "" to 10, "" to 15, "" to 20, "" to 30, "" to 30, "" to 40, "" to 50,
        "one" to 1, "two" to 2, "three" to 3, "five" to 5, "" to 10, "fifteen" to 15, "twenty" to 20, "thirty" to 30,
        "forty" to 40, "" to 1, "" to 1,
    )
    private val MINUTE_WORDS = setOf("minute", "minutes", "min", "mins", "دقيقه", "دقايق")
    private val HOUR_WORDS = setOf("", "", "", "")

    fun parse(text: String, devices: List<Target>, rooms: List<Place>, scenes: List<Place> = emptyList()): Result {
        val words = normalize(text)
        if (words.isBlank()) return Result.NotUnderstood

        // Question marks are dropped from the tokens; isQuery below still checks for them.
        val tokens = words
            .replace("?", " ")
            .split(' ')
            .filter { it.isNotBlank() }
            .map { stripPrefix(it) }
            .filter { it.isNotBlank() }
        val padded = " ${tokens.joinToString(" ")} "

        // A scene phrase anywhere takes the whole command. Tried before delay and intent so a routine phrase can never be misheard as a device command.
        scene(padded, scenes)?.let { return it }

        // A time window is stripped before intent and target lookup.
        val (delayMinutes, core) = delay(tokens)
        val coreText = " ${core.joinToString(" ")} "

        val on = action(core, coreText)
        val isQuery = '?' in words || core.firstOrNull() in QUESTION_WORDS

        val roomHits = rooms.filter { r ->
            contains(coreText, r.name) || ROOM_ALIASES[r.typeKey].orEmpty().any { contains(coreText, it) }
        }
        var hits = deviceHits(coreText, devices)

        // When the command opens with this token and devices were found, match on the
        // words after it instead; a named room alone falls back to the lamps.
        val tail = core.drop(1).joinToString(" ")
        if (on == true && core.firstOrNull() == "" && hits.isNotEmpty()) {
            val afterFirst = deviceHits(" $tail ", devices)
            if (afterFirst.isNotEmpty() || roomHits.isNotEmpty()) {
                hits = afterFirst.ifEmpty { devices.filter { it.typeKey == "lamp" } }
            }
        }

        // A named room limits the hits to devices in that room.
        if (roomHits.isNotEmpty()) {
            val inRoom = roomHits.map { it.id }.toSet()
            hits = hits.filter { it.roomId in inRoom }
        }

        val all = core.any { it in ALL_WORDS }
        // "turn off all lights in five minutes" -> one timed command for all.
        if (delayMinutes != null && on != null && !isQuery) {
            val verdict = switchOrRoom(on, hits, roomHits, devices, all)
            if (verdict is Result.Ambiguous) return verdict.copy(minutes = delayMinutes)
            return if (verdict is Result.Switch) Result.Timer(on, verdict.deviceIds, delayMinutes) else verdict
        }

        if (on != null && !isQuery) return switchOrRoom(on, hits, roomHits, devices, all)
        // Asking what things used, only when no device was named.
        if (hits.isEmpty() && USAGE_WORDS.any { contains(coreText, it) }) {
            return Result.UsageToday
        }
        if (hits.isNotEmpty()) return Result.Ask(hits.map { it.id })
        // No intent and nothing resolved.
        if (on == null) return Result.NotUnderstood
        // A question that names a room, or everything, asks about their devices.
        return switchOrRoom(on, hits, roomHits, devices, all).let { if (it is Result.Switch) Result.Ask(it.deviceIds) else it }
    }

    /** Decides a fully specified command, shared by the instant and timed paths. */
    private fun switchOrRoom(
        on: Boolean,
        hits: List<Target>,
        roomHits: List<Place>,
        devices: List<Target>,
        all: Boolean
    ): Result {
        if (hits.isEmpty()) {
            if (roomHits.isEmpty()) {
                if (all) return Result.Switch(on, devices.map { it.id })
                return Result.NotUnderstood
            }
            val ids = devices.filter { d -> roomHits.any { it.id == d.roomId } }.map { it.id }
            if (ids.isEmpty()) return Result.NotUnderstood
            return Result.Switch(on, ids)
        }

        val rooms = hits.map { it.roomId }.toSet()
        if (rooms.size > 1 && roomHits.isEmpty() && !all) {
            return Result.Ambiguous(on, hits.map { it.id })
        }
        return Result.Switch(on, hits.map { it.id })
    }

    /** Matches a scene by its aliases or its own name. */
    private fun scene(padded: String, scenes: List<Place>): Result.Scene? {
        for (s in scenes) {
            val words = SCENE_ALIASES[s.typeKey].orEmpty() +
                listOfNotNull(s.name.takeIf { it.isNotBlank() }?.let { "" + it }, "${s.name} mode".takeIf { s.name.isNotBlank() })
            if (words.any { contains(padded, it) }) return Result.Scene(s.id)
        }
        return null
    }

    /**
     * Pulls the time window off the command. Returns the delay in minutes and
     * the tokens with that window removed.
     */
    internal fun delay(tokens: List<String>): Pair<Int?, List<String>> {
        val markerIdx =
            tokens.indexOfFirst { it == "in" || it == "بعد" || it == "after" }.takeIf { it >= 0 }
                ?: return null to tokens
        if (markerIdx == tokens.lastIndex) return null to tokens

        val rest = tokens.drop(markerIdx + 1)
        val first = rest.getOrNull(0)
        val second = rest.getOrNull(1)
        var used = 0
        // Fixed phrases first, then a number followed by a unit word.
        val minutes: Int? = when {
            first == "" -> {
                used = 1; 120
            }
            first == "" -> {
                used = 1; 2
            }
            first == "" && second == "" -> {
                used = 2; 90
            }
            first == "" || first == "hour" -> {
                used = 1; 60
            }
            (first == "" || first == "") && second in HOUR_WORDS -> {
                used = 2; 30
            }
            first == "" && second in HOUR_WORDS -> {
                used = 2; 15
            }
            (first == "" || first == "") && second in HOUR_WORDS -> {
                used = 2; 20
            }
            first == "half" && (second == "" || second == "") &&
                rest.getOrNull(2) in HOUR_WORDS -> {
                used = 3; 30
            }
            // a number followed by a minute word
            first != null && second in MINUTE_WORDS -> {
                val n = first.toIntOrNull() ?: NUMBER_WORDS[first]
                if (n != null) {
                    used = 2; n
                } else null
            }
            // a number followed by an hour word
            first != null && second in HOUR_WORDS -> {
                val n = first.toIntOrNull() ?: NUMBER_WORDS[first]
                if (n != null) {
                    used = 2; n * 60
                } else null
            }
            else -> null
        }
        // Delays outside one minute to one day are ignored.
        val accepted = minutes != null && minutes in 1..1_440
        return if (accepted) minutes to (tokens.take(markerIdx) + tokens.drop(markerIdx + 1 + used))
        else null to tokens
    }

    /**
     * The earliest on or off word or phrase wins, by its position in the padded
     * text. Returns null when neither appears.
     */
    private fun action(tokens: List<String>, padded: String): Boolean? {
        var onAt = Int.MAX_VALUE
        for (p in ON_PHRASES) {
            val i = padded.indexOf(" $p ")
            if (i >= 0) onAt = minOf(onAt, i)
        }
        var offAt = Int.MAX_VALUE
        for (p in OFF_PHRASES) {
            val i = padded.indexOf(" $p ")
            if (i >= 0) offAt = minOf(offAt, i)
        }
        var pos = 1 // padded starts with a space
        for (t in tokens) {
            if (t in ON_WORDS || ON_STEMS.any { t.startsWith(it) }) onAt = minOf(onAt, pos)
            if (t in OFF_WORDS || OFF_STEMS.any { t.startsWith(it) }) offAt = minOf(offAt, pos)
            pos += t.length + 1
        }
        if (onAt == Int.MAX_VALUE && offAt == Int.MAX_VALUE) return null
        return onAt < offAt
    }

    private fun phrase(s: String): String =
        normalize(s).split(' ').filter { it.isNotBlank() }.map { stripPrefix(it) }
            .filter { it.isNotBlank() }.joinToString(" ")

    private fun contains(padded: String, phrase: String): Boolean {
        val p = phrase(phrase)
        return p.isNotBlank() && padded.contains(" $p ")
    }

    private fun deviceHits(padded: String, devices: List<Target>): List<Target> {
        val typeKeys = typeMatches(padded, DEVICE_ALIASES)
        val named = devices.filter { d ->
            d.name.isNotBlank() && contains(padded, d.name) || d.typeKey in typeKeys
        }
        if (named.isNotEmpty()) return named
        // Nothing matched by name or class: try the looser aliases.
        val fallbackKeys = typeMatches(padded, FALLBACK_ALIASES)
        return devices.filter { it.typeKey in fallbackKeys }
    }

    /**
     * Returns the keys whose aliases appear in the padded text. An alias that
     * only occurs inside a longer matching alias of another key does not count.
     */
    private fun typeMatches(padded: String, aliases: Map<String, List<String>>): Set<String> {
        val spokenKeys = aliases
            .mapValues { (_, words) -> words.map { phrase(it) }.filter { it.isNotBlank() && padded.contains(" $it ") } }
            .filterValues { it.isNotEmpty() }
        return spokenKeys
            .filter { (key, words) ->
                words.any { word -> spokenKeys.none { (other, otherWords) -> other != key && otherWords.any { it.length > word.length && " $it ".contains(" $word ") } } }
            }
            .keys
    }

    private fun stripPrefix(t: String): String {
        if (t.length > 4 && (t.startsWith("وال") || t.startsWith("بال") || t.startsWith("فال") || t.startsWith("كال"))) {
            return t.drop(3)
        }
        if (t.length > 3 && t.startsWith("ال")) return t.drop(2)
        if (t.length > 3 && t.startsWith("لل")) return t.drop(2)
        if (t == "the") return ""
        return t
    }

    fun normalize(s: String): String = buildString {
        for (c in s.lowercase()) {
            when {
                // Arabic diacritics and tatweel carry no meaning here.
                c in 'ً'..'ْ' || c == 'ـ' -> continue
                // أ إ آ ٱ → ا
                c == 'أ' || c == 'إ' || c == 'آ' || c == 'ٱ' -> append('ا')
                c == 'ة' -> append('ه')
                c == 'ى' -> append('ي')
                c == 'ؤ' -> append('و')
                c == 'ئ' -> append('ي')
                c in '٠'..'٩' -> append('0' + (c - '٠'))
                c == '?' || c == '؟' -> append(" ? ")
                c.isLetterOrDigit() -> append(c)
                else -> append(' ')
            }
        }
    }.split(' ').filter { it.isNotBlank() }.joinToString(" ")
}
