package life.komin.app

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import life.komin.stub.CloudStub
import life.komin.stub.HubStub
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app the way a phone does: the stand-in cloud (life.komin.stub.CloudStub) on 127.0.0.1 with the
 * stand-in hub beside it (its beacon reply names the cloud), the app pointed at them through its own settings
 * (Cloud.saveBase, and discovery through "discovery_host"),
 * then MainActivity under Robolectric; saves what the screen shows to target/screen.png. Run it with
 * the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class Start {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val cloud = CloudStub().start()
        val hub = HubStub(cloud = cloud.url).start()
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        ctx.getSharedPreferences("komin", Context.MODE_PRIVATE).edit().putString("discovery_host", "127.0.0.1").commit()
        Cloud.init(ctx)
        Cloud.saveBase(cloud.url)
        println("Stand-in cloud at ${cloud.url}")
        ActivityScenario.launch(MainActivity::class.java)
        compose.waitForIdle()
        val bitmap = compose.onRoot().captureToImage().asAndroidBitmap()
        val out = File("target/screen.png")
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved ${bitmap.width}x${bitmap.height} screen to ${out.absolutePath}")
        hub.stop()
        cloud.stop()
    }
}
