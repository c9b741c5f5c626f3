/*
 * Collects a login, a password and, for a new account, a name and two consents, then hands them to
 * Store.register or Store.login on a coroutine of the screen's scope. A changed server address is
 * saved through Cloud.saveBase before each request, and the find-server button fills that same
 * address state through lookUpServerForAuth. An OtherPhone result shows a card whose button
 * repeats the call as Store.login with force set, and a Failed result fills the message. The
 * message starts from Store.signedOutReason, so a reason left by an earlier sign-out shows on
 * arrival.
 */
package life.komin.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Sign in or create an account (Route.Auth), on the server the address field names. Signing in
 * leaves for Home through App.kt's effect; an account open on another phone asks first.
 */
@Composable
fun AuthScreen(nav: Nav) {
    val s = str()
    val scope = rememberCoroutineScope()
    // Switches the form between signing in and creating an account; it decides which fields show,
    // what ready requires and which Store call send makes.
    var signUp by remember { mutableStateOf(false) }
    var name by remember { mutableStateOf("") }
    var login by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var agreed by remember { mutableStateOf(false) }
    var abroad by remember { mutableStateOf(false) }
    // Kept as a state object rather than a delegated var, so lookUpServerForAuth can be handed the
    // state itself along with message.
    val server = remember { mutableStateOf(Cloud.base) }
    val message = remember { mutableStateOf(Store.signedOutReason.orEmpty()) }
    // Holds the last OtherPhone result; while it is non-null the confirm card is shown.
    var otherPhone by remember { mutableStateOf<Store.SignIn.OtherPhone?>(null) }
    var busy by remember { mutableStateOf(false) }
    // True while the server lookup runs; it disables the find button and swaps its label.
    var finding by remember { mutableStateOf(false) }
    // Store trims the login and the name but not the password; register sends both consents as given.
    val ready = login.isNotBlank() && password.isNotEmpty() && (!signUp || name.isNotBlank() && agreed && abroad)

    // Called with force false from the main button and with force true from the confirm card. It
    // clears the old message and card and sets busy, which disables both buttons until a result
    // comes back.
    fun send(force: Boolean) {
        busy = true
        message.value = ""
        otherPhone = null
        // Writes the address only when it differs from Cloud.base, so an unchanged field is not
        // saved again.
        if (server.value != Cloud.base) Cloud.saveBase(server.value)
        scope.launch {
            // Not cancelled when a sign-in that went through takes the screen away.
            val r = withContext(NonCancellable) {
                // A forced call always signs in, even in sign-up mode. For example, with signUp
                // true and force true, Store.login runs with force true, so confirming the other
                // phone never registers a second time.
                if (signUp && !force) Store.register(name, login, password) else Store.login(login, password, force)
            }
            // Only OtherPhone and Failed change this screen; any other result leaves the fields as
            // they are.
            busy = false
            if (r is Store.SignIn.OtherPhone) otherPhone = r
            if (r is Store.SignIn.Failed) message.value = r.message
        }
    }

    LazyColumn(Modifier.fillMaxSize(), contentPadding = v2Pad(), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        item { RootHead(if (signUp) s.createAccount else s.welcome, s.tagline) }
        item {
            Card2 {
                if (signUp) Field2(name, { name = it }, s.fullName)
                Field2(login, { login = it }, s.phoneOrEmail, keyboardType = KeyboardType.Email)
                Field2(password, { password = it }, s.password, secret = true, keyboardType = KeyboardType.Password)
            }
        }
        if (signUp) item {
            Card2 {
                Consent(s.agreeTerms, agreed) { agreed = it }
                Consent(s.agreeAbroad, abroad) { abroad = it }
            }
        }
        // The card's texts come from the result (deviceName, switchesLeft). Cancel only hides the
        // card and sends nothing.
        otherPhone?.let { o ->
            item {
                Card2 {
                    Txt(s.otherPhoneTitle(o.deviceName), 16.sp, FontWeight.SemiBold)
                    Txt(s.otherPhoneBody(o.switchesLeft), 14.sp, color = T.dim, lineHeight = 20.sp)
                    InkButton(s.useThisPhone, { send(force = true) }, enabled = !busy)
                    LineButton(s.cancel, { otherPhone = null })
                }
            }
        }
        // A blank or whitespace-only message shows no error block.
        if (message.value.isNotBlank()) item { ErrorBlock(message.value) }
        item {
            InkButton(if (busy) s.signingIn else if (signUp) s.signUp else s.signIn, { send(force = false) }, enabled = ready && !busy)
        }
        // Changing mode clears the message but keeps the typed login and password.
        item { LineButton(if (signUp) s.signIn else s.signUp, { signUp = !signUp; message.value = "" }) }
        if (!signUp) item { Txt(s.terms, 12.sp, color = T.dim, lineHeight = 17.sp) }
        item {
            Card2 {
                Field2(server.value, { server.value = it }, s.serverAddress, keyboardType = KeyboardType.Uri)
                LineButton(if (finding) s.searchingServer else s.findServer, {
                    finding = true
                    // finding is cleared only after the lookup returns, so the button stays
                    // disabled for the whole search.
                    scope.launch { lookUpServerForAuth(server, s, message); finding = false }
                }, enabled = !finding, icon = Ic.Server)
            }
        }
    }
}

/** A consent line with its switch. */
@Composable
private fun Consent(text: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // The text takes all the width the switch leaves, and the switch gets the same text as its
    // label.
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
        Txt(text, 14.sp, modifier = Modifier.weight(1f), lineHeight = 20.sp)
        Switch2(checked, onChange, label = text)
    }
}
