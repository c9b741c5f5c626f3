package life.komin.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection

/** The app's start: the singletons that every screen reads, then the composed app. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Cloud.init(this)
        Server.init(this)
        Discovery.init(this)
        Store.init(this)
        Analytics.start(this)
        PushSetup.start(this)
        // The app's language also sets the layout direction (Arabic right to left), whatever the phone's.
        setContent {
            CompositionLocalProvider(LocalLayoutDirection provides if (str().ar) LayoutDirection.Rtl else LayoutDirection.Ltr) { KominApp() }
        }
    }
}
