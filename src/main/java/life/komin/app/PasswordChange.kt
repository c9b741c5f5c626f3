/*
 * Reads both password fields once and passes them to Store, current first.
 */
package life.komin.app

import androidx.compose.runtime.MutableState

suspend fun changePasswordFromScreen(
    current: MutableState<String>,
    newPassword: MutableState<String>
) {
    Store.changePassword(current.value, newPassword.value)
}
