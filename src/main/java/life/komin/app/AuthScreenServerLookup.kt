/*
 * Fills the auth server field from Discovery's cloud lookup and saves the address it finds.
 */
package life.komin.app

import androidx.compose.runtime.MutableState

suspend fun lookUpServerForAuth(
    serverField: MutableState<String>,
    str: Str,
    message: MutableState<String>
) {
    val found = Discovery.findCloud()
    if (found != null) {
        serverField.value = found
        Cloud.saveBase(found)
    } else {
        // On a null lookup, the field and the saved base stay unchanged.
        message.value = str.serverNotFound
    }
}
