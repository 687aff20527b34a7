package `is`.talvinix.verktakanet

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.test.core.app.ActivityScenario
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.ApiStub

/**
 * The app's host here, not a test: launches MainActivity under Robolectric against the API
 * stand-in from stubs/ (or the server that -Dverktakanet.api names), lets it load, and saves a
 * picture of the screen to target/screen.png. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {
    @Test
    fun start() {
        val stub = if (System.getProperty("verktakanet.api") == null) ApiStub() else null
        stub?.let { System.setProperty("verktakanet.api", it.base); println("API stand-in: ${it.base}") }
        ActivityScenario.launch(MainActivity::class.java).onActivity { activity ->
            repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); Thread.sleep(50) }
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screen saved: target/screen.png")
        }
        stub?.stop()
    }
}
