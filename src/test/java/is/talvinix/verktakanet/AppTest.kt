/*
 * Base class for the UI tests. Before every test it starts a fresh ApiStub and publishes its base
 * address through the verktakanet.api system property. After every test it closes the activity, if
 * one was launched, and stops the stub. MainActivity starts only when a test calls launch. The
 * helpers poll the Compose semantics tree while advancing the test clock, so screens that load
 * over the network can be awaited.
 */
package `is`.talvinix.verktakanet

import android.app.Application
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import `is`.talvinix.verktakanet.data.TokenStore
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.ApiStub

/** MainActivity against the API stand-in, started fresh for each test. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule val compose = createEmptyComposeRule()
    lateinit var stub: ApiStub
    lateinit var scenario: ActivityScenario<MainActivity>
    val app: Application get() = ApplicationProvider.getApplicationContext()

    @Before fun startStub() {
        stub = ApiStub()
        System.setProperty("verktakanet.api", stub.base)
    }

    @After fun stopStub() {
        // The scenario exists only if launch ran, and it is closed before the stub stops serving.
        if (::scenario.isInitialized) scenario.close()
        stub.stop()
    }

    /** Launches the app; signed in means a token from the stand-in is stored, as after sign-in. */
    fun launch(signedIn: Boolean = true) {
        // A token fetched from the stub is saved before launch, so RootScreen finds it and skips
        // sign-in.
        if (signedIn) TokenStore.save(app, stub.token(), "Anna Jónsdóttir")
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /** Waits, with the app's clock running, until a node shows the text. */
    fun waitFor(text: String, substring: Boolean = false) {
        // A ten-second wall-clock limit. On timeout, the check fails with the whole semantics tree
        // printed.
        val end = System.currentTimeMillis() + 10_000
        while (compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isEmpty()) {
            check(System.currentTimeMillis() < end) { "'$text' never showed in " + compose.onAllNodes(androidx.compose.ui.test.isRoot()).printToString(Int.MAX_VALUE) }
            // Each round moves the Compose clock by 100 ms and sleeps 10 ms of real time, so that
            // both animations and background requests can progress.
            compose.mainClock.advanceTimeBy(100)
            Thread.sleep(10)
        }
    }

    fun shows(text: String, substring: Boolean = false) =
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

    fun tap(text: String) {
        waitFor(text)
        // The scroll is attempted but its failure is ignored, because a node outside a scrollable
        // container cannot scroll.
        compose.onNodeWithText(text).apply { runCatching { performScrollTo() } }.performClick()
    }
}
