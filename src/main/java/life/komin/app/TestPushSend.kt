/*
 * Shows the text Store's test push returns, or the sent message when it returns null.
 */
package life.komin.app

suspend fun sendTestPush(say: (String) -> Unit, str: Str) =
    say(Store.testPush() ?: str.testSent)
