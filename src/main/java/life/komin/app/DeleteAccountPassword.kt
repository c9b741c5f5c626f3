/*
 * Passes the password field's current text to Store to delete the account.
 */
package life.komin.app

import androidx.compose.runtime.MutableState

suspend fun deleteAccountWithPassword(password: MutableState<String>) {
    Store.deleteAccount(password.value)
}
