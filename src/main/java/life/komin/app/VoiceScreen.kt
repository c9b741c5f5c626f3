/*
 * Turns a spoken, typed or tapped command into a device action and a shown, optionally spoken
 * answer. VoiceScreen holds the screen state as remembered MutableStates and hands them to handle,
 * which parses the recognizer's guesses and either acts through Store directly or goes through
 * switchByVoice or timerByVoice. Each path writes answer and answerImage, may set undo or choices,
 * and increments said. Speech is keyed on said, not on the answer text, so a reply is spoken only
 * if said is incremented after answer is set. An ambiguous command leaves chips that finish it
 * with the remembered on flag and minutes.
 */
package life.komin.app

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import java.time.LocalDate

/** Voice commands: speak or type one, see and hear the answer, undo a switch, pick when it was ambiguous. */
@Composable
fun VoiceScreen(nav: Nav) {
    val s = str()
    val ctx = LocalContext.current
    // These are MutableState objects rather than delegated vars because handle and the helper
    // functions write them from outside this composable; the delegated vars below are only read
    // and set here.
    val transcript = remember { mutableStateOf("") }
    val choices = remember { mutableStateOf(emptyList<Device>()) }
    // Holds the closure built by switchByVoice; null hides the Undo button.
    val undo = remember { mutableStateOf<(() -> Unit)?>(null) }
    // A drawable id, where 0 means no image; the card skips the Image in that case.
    val answerImage = remember { mutableStateOf(0) }
    val answer = remember { mutableStateOf<String?>(null) }
    // The on flag and minutes of an ambiguous command, kept so a chip tap can finish it; null
    // minutes means a plain switch and any number means a timer.
    val choiceOn = remember { mutableStateOf(true) }
    val choiceMinutes = remember { mutableStateOf<Int?>(null) }
    // Counts answers; only a change of this count triggers speech.
    val said = remember { mutableIntStateOf(0) }
    var listening by remember { mutableStateOf(false) }
    var typed by remember { mutableStateOf("") }
    // Starts from the UI language but can be switched on its own; it picks the recognizer language
    // and the example list.
    var arSpeech by remember { mutableStateOf(s.ar) }
    var speak by remember { mutableStateOf(Speaker.enabled(ctx)) }
    var missing by remember { mutableStateOf(false) }
    // Recognizer results, typed text and example chips all reach handle through this one binding
    // of the screen's states.
    fun heard(list: List<String>) = handle(s, transcript, choices, undo, answerImage, answer, choiceOn, choiceMinutes, said, list)

    val speaker = remember { Speaker(ctx) }
    DisposableEffect(speaker) { SpeakerDisposable(speaker) }
    // Reruns on every increment of said, so two identical answers in a row are each spoken, say
    // said going from 1 to 2. The check for a count above 0 skips the first composition, and
    // nothing is spoken while speak is off.
    LaunchedEffect(said.intValue) {
        if (said.intValue > 0 && speak) answer.value?.let { speaker.say(it, s.ar); missing = speaker.missing }
    }

    // Null when the device offers no recognition service; the button then shows noRecognizer and
    // never asks for the microphone.
    val recognizer = remember { if (SpeechRecognizer.isRecognitionAvailable(ctx)) SpeechRecognizer.createSpeechRecognizer(ctx) else null }
    DisposableEffect(recognizer) {
        recognizer?.setRecognitionListener(object : RecognitionListener {
            override fun onResults(results: Bundle?) {
                listening = false
                // A null bundle becomes an empty list, and handle returns on an empty list, so
                // only listening is cleared and the last answer stays.
                heard(results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION).orEmpty())
            }
            override fun onError(error: Int) {
                listening = false
                // Sets answer without incrementing said, so the error is shown but not spoken, and
                // the transcript and choices stay as they were.
                answer.value = if (error == SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS) s.micDenied else s.notUnderstood
            }
            override fun onReadyForSpeech(params: Bundle?) {}
            override fun onBeginningOfSpeech() {}
            override fun onRmsChanged(rmsdB: Float) {}
            override fun onBufferReceived(buffer: ByteArray?) {}
            override fun onEndOfSpeech() {}
            override fun onPartialResults(partialResults: Bundle?) {}
            override fun onEvent(eventType: Int, params: Bundle?) {}
        })
        RecognizerDisposable(recognizer)
    }
    fun listen() {
        listening = true
        recognizer?.startListening(
            Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE, if (arSpeech) "ar-EG" else "en-US"),
        )
    }
    // On grant it starts listening straight away, so the user does not have to tap again.
    val askMic = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { ok ->
        if (ok) listen() else answer.value = s.micDenied
    }
    val examples = if (arSpeech) s.voiceExamplesAr else s.voiceExamplesEn

    LazyColumn(Modifier.fillMaxSize(), contentPadding = v2Pad(), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        item { BackHead(s.voice, onBack = { nav.back() }) }
        item { Seg2(listOf(s.speechEnglish, s.speechArabic), if (arSpeech) 1 else 0, { arSpeech = it == 1 }) }
        item {
            InkButton(if (listening) s.listening else s.tapToSpeak, {
                // The recognizer is checked before the permission, so a device without recognition
                // never shows a permission prompt.
                when {
                    recognizer == null -> answer.value = s.noRecognizer
                    ContextCompat.checkSelfPermission(ctx, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED -> listen()
                    else -> askMic.launch(Manifest.permission.RECORD_AUDIO)
                }
            }, icon = Ic.mic)
        }
        // Shows the guess that handle acted on, which need not be the recognizer's first guess.
        if (transcript.value.isNotBlank()) item { Txt("${s.heard} ${transcript.value}", 14.sp, color = T.dim) }
        answer.value?.let { a ->
            item {
                Card2(gap = 8.dp) {
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        if (answerImage.value != 0) Image(painterResource(answerImage.value), null, Modifier.size(48.dp))
                        Txt(a, 16.sp, FontWeight.Medium)
                    }
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        choices.value.forEach { d ->
                            val room = Store.home.roomOf(d)?.title(s.ar).orEmpty()
                            Chip2("${d.title(s.ar)} · $room", false, {
                                // Clearing the choices first removes all chips, so one ambiguous
                                // command runs only once.
                                choices.value = emptyList()
                                val minutes = choiceMinutes.value
                                if (minutes == null) {
                                    switchByVoice(s, listOf(d), choiceOn.value, undo, answerImage, answer, said)
                                } else {
                                    timerByVoice(s, d, choiceOn.value, minutes, answerImage, answer, said)
                                }
                            })
                        }
                    }
                    // Undo clears itself before running, so it can be used only once; the closure
                    // writes its own answer.
                    undo.value?.let { u -> LineButton(s.undo, { undo.value = null; u() }) }
                    // Replay speaks even while speaking is turned off.
                    LineButton(s.replay, { speaker.say(a, s.ar); missing = speaker.missing })
                    if (missing) {
                        Txt(s.voiceMissing, 13.sp, color = T.dim)
                        LineButton(s.installVoice, { speaker.installVoices(ctx) })
                    }
                }
            }
        }
        item {
            Chip2(if (speak) s.speakOn else s.speakOff, speak, {
                speak = !speak
                // The choice is saved through Speaker, so it holds the next time the screen opens;
                // turning it off also stops speech in progress.
                Speaker.setEnabled(ctx, speak)
                if (!speak) speaker.stop()
            })
        }
        item {
            Card2(gap = 8.dp) {
                Field2(typed, { typed = it }, s.typeCommand)
                // Sent as a one-item list, taking the same path as a single recognizer guess.
                LineButton(s.send, { heard(listOf(typed)); typed = "" }, enabled = typed.isNotBlank())
            }
        }
        item { Txt(s.trySaying, 13.sp, color = T.dim) }
        item {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(examples.size) { VoiceItemContent(examples, s, transcript, choices, undo, answerImage, answer, choiceOn, choiceMinutes, said)(this, it) }
            }
        }
    }
}

/**
 * Carries out a command: [heard] holds the recognizer's guesses, best first (or the one typed or tapped command); the
 * first that parses against the home's devices, rooms and scenes is done through [Store]. The answer, its device's
 * image, the choices of an ambiguous command and the undo of a switch go to the screen's state; [said] counts the
 * answers, so each is spoken.
 */
fun handle(
    s: Str,
    transcript: MutableState<String>,
    choices: MutableState<List<Device>>,
    undo: MutableState<(() -> Unit)?>,
    answerImage: MutableState<Int>,
    answer: MutableState<String?>,
    choiceOn: MutableState<Boolean>,
    choiceMinutes: MutableState<Int?>,
    said: MutableIntState,
    heard: List<String>,
) {
    val home = Store.home
    // A device's room is found through its strip; a device with no strip gets an empty room id.
    val targets = home.devices.map { CommandParser.Target(it.id, it.title(s.ar), it.type.key, home.strip(it.stripId)?.roomId.orEmpty()) }
    val rooms = home.rooms.map { CommandParser.Place(it.id, it.title(s.ar), it.type.key) }
    val scenes = Store.remote?.scenes.orEmpty().map { CommandParser.Place(it.id, it.name, it.key.orEmpty()) }
    val parsed = heard.map { it to CommandParser.parse(it, targets, rooms, scenes) }
    // Takes the first guess that parses to anything but NotUnderstood, or else the first guess, so
    // NotUnderstood is still answered. For example, with the guesses "turn of lamp" and "turn off
    // lamp", where only the second parses, the second is acted on and shown. An empty list returns
    // without touching any state.
    val (text, r) = parsed.firstOrNull { it.second != CommandParser.Result.NotUnderstood } ?: parsed.firstOrNull() ?: return
    transcript.value = text
    // The old choices and undo are cleared, so a stale undo cannot act after a new command.
    choices.value = emptyList()
    undo.value = null
    fun reply(a: String, image: Int = 0) { answer.value = a; answerImage.value = image; said.intValue++ }
    // Ids that the home no longer knows are dropped without a message.
    fun devices(ids: List<String>) = ids.mapNotNull { home.device(it) }
    fun names(ds: List<Device>) = ds.joinToString(if (s.ar) "، " else ", ") { it.title(s.ar) }
    when (r) {
        is CommandParser.Result.Switch -> switchByVoice(s, devices(r.deviceIds), r.on, undo, answerImage, answer, said)
        is CommandParser.Result.Timer -> {
            val ds = devices(r.deviceIds)
            val image = ds.firstOrNull()?.type?.image ?: 0
            // Only a single always-on device asked to turn off is refused here; with several
            // devices the timer is set for all of them.
            if (!r.on && ds.size == 1 && ds[0].alwaysOn) reply(s.alwaysOnNoOff(names(ds)), image)
            else Store.act({ reply(it, image) }, s.timerAnswer(r.on, names(ds), r.minutes)) { Store.addTimer(r.deviceIds, r.on, r.minutes) }
        }
        is CommandParser.Result.Scene -> {
            // If the scene is no longer in the list, its title is built from a null key and an
            // empty name.
            val scene = Store.remote?.scenes?.firstOrNull { it.id == r.id }
            Store.act({ reply(it) }, s.sceneRan(s.sceneTitle(scene?.key, scene?.name.orEmpty()))) { Store.runScene(r.id) }
        }
        is CommandParser.Result.Ambiguous -> {
            choices.value = devices(r.deviceIds)
            // A command with no on or off word (null) counts as on.
            choiceOn.value = r.on != false
            choiceMinutes.value = r.minutes
            reply(s.whichOne)
        }
        is CommandParser.Result.Ask -> {
            val ds = devices(r.deviceIds)
            reply(ds.joinToString("\n") { if (Store.isOn(it)) s.isOnAnswer(it.title(s.ar)) else s.isOffAnswer(it.title(s.ar)) }, ds.firstOrNull()?.type?.image ?: 0)
        }
        // Today's total rounded to one decimal, so 3.46 kWh reads "3.5".
        CommandParser.Result.UsageToday -> reply(s.usageAnswer("%.1f".format(Store.dayKwh(home.devices, LocalDate.now()))))
        CommandParser.Result.NotUnderstood -> reply(s.notUnderstood)
    }
}

/** Sets a timer through [Store] that switches [d] [on] in [minutes], and answers, as a timed command does. */
private fun timerByVoice(
    s: Str, d: Device, on: Boolean, minutes: Int,
    answerImage: MutableState<Int>, answer: MutableState<String?>, said: MutableIntState,
) {
    // The image is always the device's own, also for refusals and errors.
    val reply: (String) -> Unit = { answer.value = it; answerImage.value = d.type.image; said.intValue++ }
    if (!on && d.alwaysOn) reply(s.alwaysOnNoOff(d.title(s.ar)))
    else Store.act(reply, s.timerAnswer(on, d.title(s.ar), minutes)) { Store.addTimer(listOf(d.id), on, minutes) }
}

/** Switches [ds] [on] through [Store] and answers; the undo switches back those that it changed. */
private fun switchByVoice(
    s: Str, ds: List<Device>, on: Boolean, undo: MutableState<(() -> Unit)?>,
    answerImage: MutableState<Int>, answer: MutableState<String?>, said: MutableIntState,
) {
    // Store.set leaves a group's always-on devices on, so the answer names only the devices it switches.
    val switched = if (on || ds.size == 1) ds else ds.filter { !it.alwaysOn }
    // Computed before Store.set, against the state before the switch, so undo reverts only what
    // actually flipped. With a lamp on and a fan off, "turn on" gives changed = [fan], and undo
    // turns only the fan off.
    val changed = switched.filter { Store.isOn(it) != on }
    val names = switched.joinToString(if (s.ar) "، " else ", ") { it.title(s.ar) }
    val onError: (String) -> Unit = { answer.value = it; said.intValue++ }
    // The answer is set and counted before Store.set, so a refusal from onError replaces it and is
    // spoken as a new answer.
    answer.value = if (on) s.turnedOn(names) else s.turnedOff(names)
    answerImage.value = switched.firstOrNull()?.type?.image ?: 0
    said.intValue++
    // A refusal (always on, offline) replaces the answer.
    Store.set(ds, on, onError)
    // When nothing changes, no undo is offered; the undo's answer names the reverted devices with
    // the opposite verb.
    if (changed.isNotEmpty()) undo.value = {
        answer.value = changed.joinToString(if (s.ar) "، " else ", ") { it.title(s.ar) }.let { if (on) s.turnedOff(it) else s.turnedOn(it) }
        said.intValue++
        Store.set(changed, !on, onError)
    }
}
