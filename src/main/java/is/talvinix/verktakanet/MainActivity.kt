/*
 * Starts the app's UI. The activity switches to edge-to-edge drawing, then builds a Compose tree.
 * That tree provides one LanguageState, seeded from LanguageManager.current for the context,
 * through LocalLanguage. It wraps everything in VerktakaNetTheme and shows RootScreen on a
 * full-size VnBg surface.
 */
package `is`.talvinix.verktakanet

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import `is`.talvinix.verktakanet.ui.LanguageManager
import `is`.talvinix.verktakanet.ui.LanguageState
import `is`.talvinix.verktakanet.ui.LocalLanguage
import `is`.talvinix.verktakanet.ui.VerktakaNetTheme
import `is`.talvinix.verktakanet.ui.VnBg

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            val context = LocalContext.current
            // A single LanguageState instance survives recompositions and is provided to every screen.
            val langState = remember { LanguageState(LanguageManager.current(context)) }
            // Only composables inside this block receive langState via LocalLanguage, so
            // RootScreen and everything it shows share one language value.
            CompositionLocalProvider(LocalLanguage provides langState) {
                // The theme wraps the Surface, so both VnBg and RootScreen pick up its styling.
                VerktakaNetTheme {
                    // A full-size Surface paints VnBg under the system bars, which are transparent
                    // after enableEdgeToEdge.
                    Surface(Modifier.fillMaxSize(), color = VnBg) { RootScreen() }
                }
            }
        }
    }
}
