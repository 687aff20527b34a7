/*
 * Tests the model parsers and ApiClient error handling directly, without launching an activity.
 * The parser cases fix which JSON fields count and how nulls, strings and letter case are treated.
 * The last test sends real requests to an ApiStub.
 */
package `is`.talvinix.verktakanet

import androidx.test.core.app.ApplicationProvider
import `is`.talvinix.verktakanet.data.ApiClient
import `is`.talvinix.verktakanet.data.ApiException
import `is`.talvinix.verktakanet.data.DashboardStats
import `is`.talvinix.verktakanet.data.Invoice
import `is`.talvinix.verktakanet.data.Ticket
import `is`.talvinix.verktakanet.data.TimeEntry
import `is`.talvinix.verktakanet.data.TokenStore
import `is`.talvinix.verktakanet.data.VatReport
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.ApiStub

@RunWith(RobolectricTestRunner::class)
class DataRulesTest {
    @Test fun dashboardTakesFirstPresentAliasAndSkipsNulls() {
        // revenue is null, so income supplies 500.0. unpaid_count arrives as the string "3" and
        // still reads as 3. The absent fourth field becomes 0.
        val s = DashboardStats.from(JSONObject("""{"revenue": null, "income": 500, "unpaid_count": "3", "open_projects": 2}"""))
        assertEquals(DashboardStats(500.0, 3, 2, 0), s)
    }

    @Test fun paidOpenAndRunningRules() {
        assertTrue(Invoice.from(JSONObject("""{"status": "PAID"}""")).isPaid)
        assertFalse(Invoice.from(JSONObject("{}")).isPaid)
        assertTrue(Ticket.from(JSONObject("{}")).isOpen)
        // Status matching is case-sensitive: only lower-case closed closes a ticket, so Closed
        // stays open.
        assertTrue(Ticket.from(JSONObject("""{"status": "Closed"}""")).isOpen)
        assertFalse(Ticket.from(JSONObject("""{"status": "closed"}""")).isOpen)
        assertTrue(TimeEntry.from(JSONObject("""{"stopped_at": null}""")).isRunning)
        // Any non-null stopped_at marks the entry as stopped.
        assertFalse(TimeEntry.from(JSONObject("""{"stopped_at": "2026-12-16T17:00"}""")).isRunning)
    }

    @Test fun vatReportReadsNestedOutputVatAndOptionalPeriod() {
        // output_vat is an object: total gives 24.0 and net_sales gives 100.0. The two absent
        // period fields come back null.
        val r = VatReport.from(JSONObject("""{"output_vat": {"total": 24, "net_sales": 100}, "input_vat": 4, "net_vat": 20}"""))
        assertEquals(VatReport(24.0, 4.0, 20.0, 100.0, null, null), r)
    }

    @Test fun apiErrorsCarryServerMessageCodeAndTrialFlag() = runBlocking {
        val ctx = ApplicationProvider.getApplicationContext<android.app.Application>()
        val stub = ApiStub()
        System.setProperty("verktakanet.api", stub.base)
        try {
            // A wrong password yields a 401 that carries the server's text as its message, and no
            // token is stored.
            val e = runCatching { ApiClient.login(ctx, "anna@verktaki.is", "rangt") }.exceptionOrNull() as ApiException
            assertEquals(401, e.code)
            assertEquals("Netfang eða lykilorð stemmir ekki", e.message)
            assertNull(TokenStore.token(ctx))
            TokenStore.save(ctx, stub.token())
            // 31 days after trial start, invoices() throws with trialExpired set, while projects()
            // returns an empty list in the same state.
            stub.trialStart = LocalDate.now().minusDays(31)
            val expired = runCatching { ApiClient.invoices(ctx) }.exceptionOrNull() as ApiException
            assertTrue(expired.trialExpired)
            assertEquals(emptyList<Any>(), ApiClient.projects(ctx))
        } finally {
            // Stops the stub even when an assertion fails.
            stub.stop()
        }
    }
}
