/*
 * Checks the dashboard against ApiStub data. It covers the figures sent by the server, the
 * server's message once the trial has run out, and the trial banner changing as trialStart and
 * paying are altered between tab visits.
 */
package `is`.talvinix.verktakanet

import java.time.LocalDate
import org.junit.Assert.assertFalse
import org.junit.Test

class DashboardTest : AppTest() {
    @Test fun showsFiguresComputedByServer() {
        launch()
        waitFor("Hæ, Anna")
        waitFor("496.000 kr")
        waitFor("Ógreiddir reikningar")
        assertFalse(shows("Hleð…"))
    }

    @Test fun showsServerErrorWhenTrialHasRunOut() {
        stub.trialStart = LocalDate.now().minusDays(40)
        launch()
        waitFor("Prufutími útrunninn: veldu áskrift")
        waitFor("Prufutímanum er lokið")
    }

    @Test fun trialBannerFollowsTrialStatus() {
        launch()
        waitFor("Prufutími: 20 dagar eftir")
        stub.trialStart = LocalDate.now().minusDays(29)
        tap("Sala")
        waitFor("Síðasti dagur prufutímans")
        stub.trialStart = LocalDate.now().minusDays(30)
        tap("Bókhald")
        waitFor("Prufutímanum er lokið")
        stub.paying = true
        tap("Meira")
        waitFor("Verkefni")
        // Lets the More tab finish composing before the test asserts that no trial text remains
        // anywhere.
        compose.waitForIdle()
        assertFalse(shows("Prufutím", substring = true))
    }
}
