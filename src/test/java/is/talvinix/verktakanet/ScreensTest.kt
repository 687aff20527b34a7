/*
 * Drives each hub screen through RootScreen's tabs and cards against ApiStub data, checking rows,
 * totals, and error and empty states. Further tests cover the client form online and offline, the
 * PDF and web links handed to other apps, the language setting across activity recreation, and
 * back navigation from hub screens. Outgoing intents are read from Robolectric's record of started
 * activities.
 */
package `is`.talvinix.verktakanet

import android.content.Intent
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import `is`.talvinix.verktakanet.data.ApiClient
import `is`.talvinix.verktakanet.data.OfflineQueue
import `is`.talvinix.verktakanet.data.TokenStore
import java.net.ServerSocket
import java.net.URLEncoder
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ScreensTest : AppTest() {
    private fun open(tab: String, card: String) {
        launch()
        tap(tab)
        tap(card)
    }

    /**
     * Takes the next recorded started activity and requires it to be an ACTION_VIEW intent.
     */
    private fun nextView(): Intent = shadowOf(app).nextStartedActivity.also { assertEquals(Intent.ACTION_VIEW, it.action) }

    @Test fun invoicesShowRowsAndUnpaidTotal() {
        open("Sala", "Reikningar")
        waitFor("Nr. 2026-102")
        waitFor("Guðrún Pálsdóttir · ${LocalDate.now().minusDays(5)}")
        waitFor("Ógreitt: 186.000 kr")
        waitFor("Greitt")
        waitFor("124.000 kr")
    }

    @Test fun invoicesShowErrorAndEmptyStates() {
        // At 40 days the invoice screen shows the server's refusal. After paying is set and the
        // invoices are emptied, reopening the card shows the empty state.
        stub.trialStart = LocalDate.now().minusDays(40)
        open("Sala", "Reikningar")
        waitFor("Prufutími útrunninn: veldu áskrift")
        stub.paying = true
        stub.invoices.clear()
        // Back closes the hub screen, so the card can be tapped again and the screen loads anew.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        tap("Reikningar")
        waitFor("Engin gögn")
    }

    @Test fun quotesShowRows() {
        open("Sala", "Tilboð")
        waitFor("Nýtt þak á bílskúr")
        waitFor("850.000 kr")
        waitFor("accepted")
    }

    @Test fun ticketsShowOpenAndClosed() {
        open("Sala", "Þjónustubeiðnir")
        waitFor("Leki í þaki")
        waitFor("Opin")
        waitFor("Lokuð")
    }

    @Test fun projectsShowBudgetAndState() {
        open("Meira", "Verkefni")
        waitFor("Kostnaðaráætlun: 12.000.000 kr")
        waitFor("Virkt")
        waitFor("Lokið")
    }

    @Test fun expensesShowRows() {
        open("Bókhald", "Útgjöld")
        waitFor("Timbur og festingar")
        waitFor("74.400 kr")
    }

    @Test fun employeesShowRows() {
        open("Meira", "Starfsmenn")
        waitFor("Piotr Nowak")
        waitFor("Múrari")
        waitFor("720.000 kr")
    }

    @Test fun clientsListAndSaveNewClientOnlineAndOffline() {
        open("Sala", "Viðskiptavinir")
        waitFor("Byggingafélagið Hús ehf.")
        waitFor("hus@hus.is")
        tap("+ Nýr viðskiptavinur")
        compose.onNodeWithText("Nafn").performTextInput("Sigga smiður")
        compose.onNodeWithText("Sími").performTextInput("6991234")
        tap("Vista")
        // The Save button disappearing shows that the form closed after a successful request.
        compose.waitUntil(5000) { !shows("Vista") }
        waitFor("6991234")
        assertEquals("Sigga smiður", stub.clients.last().getString("name"))

        // The port comes from a socket that is closed at once, so nothing listens there. The next
        // save fails to connect and is queued.
        System.setProperty("verktakanet.api", "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/api")
        tap("+ Nýr viðskiptavinur")
        compose.onNodeWithText("Nafn").performTextInput("Jón í bílskúrnum")
        tap("Vista")
        waitFor("Ekkert netsamband: aðgerðin bíður sendingar")
        assertEquals("client", OfflineQueue.all(app).getJSONObject(0).getString("kind"))
        System.setProperty("verktakanet.api", stub.base)
        // With the address restored, the test expects the queue to be sent after returning to the
        // overview. It waits until the queue is empty and the stub holds the client.
        tap("Yfirlit")
        compose.waitUntil(5000) { OfflineQueue.count(app) == 0 }
        assertEquals("Jón í bílskúrnum", stub.clients.last().getString("name"))
    }

    @Test fun vatReportShowsToPayAndCredit() {
        open("Bókhald", "VSK-uppgjör")
        waitFor("Nettósala")
        waitFor("550.000 kr")
        waitFor("132.000 kr")
        waitFor("16.800 kr")
        waitFor("Til greiðslu")
        waitFor("115.200 kr")
        // Before this change, output VAT 132.000 minus input 16.800 leaves 115.200 to pay. With
        // the larger expense, input VAT reaches 242.400, leaving a credit of 110.400.
        stub.expenses[0].put("amount", 1240000.0)
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        tap("Meira")
        tap("VSK-uppgjör")
        waitFor("Inneign")
        waitFor("110.400 kr")
    }

    @Test fun pdfReportsOpenOnApiWithEncodedToken() {
        launch()
        val token = TokenStore.token(app)!!
        tap("Bókhald")
        tap("Sjóðsstreymi")
        // The token is URL-encoded in the query, so the expected address encodes it the same way.
        assertEquals("${stub.base}/reports/cashflow/pdf?print=1&token=${URLEncoder.encode(token, "UTF-8")}",
            nextView().dataString)
        tap("Meira")
        tap("Launaskýrsla")
        assertTrue(nextView().dataString!!.startsWith("${stub.base}/reports/payroll/pdf?"))
        // With the token cleared, tapping the next report card starts no activity.
        TokenStore.clear(app)
        tap("Arðsemi")
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test fun webCardsOpenWebAppAtTheirHash() {
        open("Sala", "Endurteknir")
        // Each web card opens ApiClient.WEB_APP with its own fragment.
        assertEquals(ApiClient.WEB_APP + "#endurteknir", nextView().dataString)
        tap("Bókhald")
        tap("Lager")
        assertEquals(ApiClient.WEB_APP + "#lager", nextView().dataString)
    }

    @Test fun languageSwitchesTextsAndHoldsAfterRestart() {
        open("Meira", "🇮🇸  Íslenska")
        tap("🇬🇧  English")
        waitFor("Sales")
        waitFor("Sign out")
        // After the activity restarts, the overview tab still reads in English, which shows the
        // choice was stored rather than only held in state.
        scenario.recreate()
        waitFor("Overview")
        tap("More")
        tap("🇬🇧  English")
        tap("🇵🇱  Polski")
        waitFor("Więcej")
        waitFor("Wyloguj")
    }

    @Test fun hubCardsOpenScreensAndBackReturnsToTab() {
        open("Meira", "Starfsmenn")
        waitFor("Piotr Nowak")
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        // Back from a hub screen shows the More tab again, recognised by one of its card texts.
        waitFor("Skrá starfsmanna")
        tap("Sala")
        tap("Tilboð")
        waitFor("Nýtt þak á bílskúr")
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitFor("Tilboð til viðskiptavina")
        // The quotes list must be gone from the tree, not merely covered.
        assertFalse(shows("Nýtt þak á bílskúr"))
    }
}
