package life.komin.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

/** The app's start: the singletons that every screen reads, then the composed app. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Cloud.init(this)
        Server.init(this)
        Store.init(this)
        Analytics.start(this)
        PushSetup.start(this)
        setContent { KominApp() }
    }
}
