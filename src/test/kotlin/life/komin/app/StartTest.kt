/*
 * Checks the first screen MainActivity picks from the stored token, without the CloudTest setup:
 * an empty compose rule is attached to an activity launched by hand. With an empty token the
 * sign-in screen shows and the bar's Power tab is absent. With a token the home shows with the
 * Home tab selected, and tapping Power selects that tab and leaves the home screen.
 */
package life.komin.app

import android.content.Context
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Cloud is initialised and the token saved before the activity starts, so the first screen is
     * chosen from that token.
     */
    private fun start(token: String) {
        Cloud.init(ApplicationProvider.getApplicationContext<Context>())
        Cloud.saveToken(token)
        ActivityScenario.launch(MainActivity::class.java)
    }

    @Test
    fun signedOutShowsSignInWithoutTheBar() {
        start("")
        compose.onNodeWithText("Sign in").assertExists()
        // Matching a selectable Power node checks for the navigation bar tab, not just any text
        // that says Power.
        compose.onNode(hasText("Power") and isSelectable()).assertDoesNotExist()
    }

    @Test
    fun signedInShowsHomeAndATabMovesTheRoute() {
        start("token-1")
        compose.onNodeWithText("My Home").assertExists()
        // Requiring a selectable node separates the Home tab from the "My Home" title.
        compose.onNode(hasText("Home") and isSelectable()).assertIsSelected()
        compose.onNode(hasText("Power") and isSelectable()).performClick()
        compose.onNode(hasText("Power") and isSelectable()).assertIsSelected()
        compose.onNodeWithText("My Home").assertDoesNotExist()
    }
}
