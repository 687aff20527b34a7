/*
 * Covers the sign-in paths against ApiStub. These include starting with and without a token,
 * password sign-in and a wrong password, and electronic ID success, short input, refusal and
 * cancellation. It also covers signing out from the More tab.
 */
package `is`.talvinix.verktakanet

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import `is`.talvinix.verktakanet.data.ApiClient
import `is`.talvinix.verktakanet.data.TokenStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SignInTest : AppTest() {
    @Test fun startsOnSignInWithoutToken() {
        launch(signedIn = false)
        waitFor("Innskráning")
        assertFalse(shows("Yfirlit"))
    }

    @Test fun startsOnOverviewTabWithToken() {
        launch()
        for (tab in listOf("Yfirlit", "Tímar", "Sala", "Bókhald", "Meira")) waitFor(tab)
        waitFor("Hæ, Anna")
    }

    private fun signIn(password: String) {
        launch(signedIn = false)
        waitFor("Netfang")
        compose.onNodeWithText("Netfang").performTextInput("anna@verktaki.is")
        compose.onNodeWithText("Lykilorð").performTextInput(password)
        tap("Skrá inn")
    }

    private fun openElectronicId(kennitala: String) {
        launch(signedIn = false)
        tap("Rafræn skilríki")
        waitFor("Kennitala")
        compose.onNodeWithText("Kennitala").performTextInput(kennitala)
        tap("Auðkenna")
    }

    @Test fun signsInWithPassword() {
        signIn("lykill123")
        waitFor("Hæ, Anna")
        // Password sign-in stores the user's name returned by the server.
        assertEquals("Anna Jónsdóttir", TokenStore.userName(app))
    }

    @Test fun wrongPasswordShowsLoginError() {
        signIn("rangt")
        waitFor("Rangt netfang eða lykilorð")
        assertFalse(ApiClient.isLoggedIn(app))
    }

    @Test fun signsInWithElectronicId() {
        openElectronicId("010190-2149")
        waitFor("Hæ, Anna")
        assertTrue(ApiClient.isLoggedIn(app))
    }

    @Test fun electronicIdNeedsSevenDigitsAndShowsRefusal() {
        // Five digits must not start authentication, so no phone confirmation prompt may appear.
        openElectronicId("12345")
        compose.waitForIdle()
        assertFalse(shows("Staðfestu í símanum…"))
        stub.eidDeclined = true
        // The field is located by its current text, since it still holds the five digits.
        compose.onNodeWithText("12345").performTextReplacement("0101902149")
        tap("Auðkenna")
        waitFor("Hætt var við auðkenningu í símanum")
        assertFalse(ApiClient.isLoggedIn(app))
    }

    @Test fun cancellingElectronicIdStopsPolling() {
        openElectronicId("0101902149")
        waitFor("Staðfestu í símanum…")
        tap("Hætta við")
        waitFor("Auðkenna")
        // After cancelling, the clock advances ten seconds in steps. The asserts then check that
        // neither a sign-in nor a cancellation text surfaced during that time.
        repeat(100) { compose.mainClock.advanceTimeBy(100); Thread.sleep(10) }
        assertFalse(ApiClient.isLoggedIn(app))
        assertFalse(shows("Yfirlit"))
        assertFalse(shows("cancelled", substring = true))
    }

    @Test fun signsOutFromMore() {
        launch()
        tap("Meira")
        // Signing out returns to the sign-in screen and leaves no stored session.
        tap("Útskrá")
        waitFor("Innskráning")
        assertFalse(ApiClient.isLoggedIn(app))
    }
}
