/*
 * Exercises the time clock and the offline queue against the in-memory API that `stub` exposes.
 * The tests check clocking in and out, the server's refusal text, clocking in without a location
 * fix, and how queued actions are held and replayed. `running()` reads open entries straight from
 * the server's list, so assertions check what reached the server rather than what the screen
 * shows. `offline` repoints the `verktakanet.api` system property at a port nobody listens on,
 * then sets it back to `stub.base`.
 */
package `is`.talvinix.verktakanet

import android.Manifest
import com.sun.net.httpserver.HttpServer
import `is`.talvinix.verktakanet.data.OfflineQueue
import java.net.InetSocketAddress
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class TimeClockTest : AppTest() {
    /**
     * `isNull` is true for a missing key as well as for JSON null, so an entry counts as running
     * until `stopped_at` holds a value.
     */
    private fun running() = stub.timeEntries.filter { it.isNull("stopped_at") }

    /** Points the app at a closed port while block runs, as when there is no network. */
    private fun offline(block: () -> Unit) {
        // Port 0 binds any free port, and `use` closes the socket at once, so the port number is
        // known but connections to it are refused.
        val closed = ServerSocket(0).use { it.localPort }
        System.setProperty("verktakanet.api", "http://127.0.0.1:$closed/api")
        block()
        System.setProperty("verktakanet.api", stub.base)
    }

    /** Opens Tímar and lets its first read of /time land before the first tap, as a person does. */
    private fun openClock() {
        tap("Tímar")
        waitFor("Stimpla inn")
        Thread.sleep(500)
        compose.waitForIdle()
    }

    @Test fun clocksInAndOutAndShowsApiError() {
        launch()
        openClock()
        tap("Stimpla inn")
        waitFor("Stimpla út")
        // Exactly one open entry must exist on the server after the first clock-in.
        assertEquals(1, running().size)
        tap("Stimpla út")
        waitFor("Stimpla inn")
        assertEquals(0, running().size)
        tap("Stimpla inn")
        waitFor("Stimpla út")
        // Marking the entry stopped behind the app's back leaves nothing running, so the next
        // clock-out is refused and the app must show that refusal text.
        running().single().put("stopped_at", "2026-12-16T17:00")
        tap("Stimpla út")
        waitFor("Engin tímaskráning í gangi")
    }

    @Test fun withLocationGrantedClockGoesOutWithoutFixWhenPlayServicesAreMissing() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        launch()
        openClock()
        waitFor("GPS virkt")
        tap("Stimpla inn")
        waitFor("Stimpla út")
        // Under Robolectric the clock-in still goes through, and the entry carries no latitude.
        assertTrue(running().single().isNull("lat"))
    }

    @Test fun queuesClockOfflineAndReplaysOnDashboard() {
        launch()
        openClock()
        offline {
            tap("Stimpla inn")
            waitFor("Ekkert netsamband: aðgerðin bíður sendingar")
            // The Tímar screen shows the queue count while the action waits.
            waitFor("📶 1 bíða sendingar")
            tap("Yfirlit")
            waitFor("📶 1 færslur bíða sendingar")
        }
        // Nothing reached the server while the API was unreachable.
        assertEquals(0, stub.timeEntries.size)
        tap("Tímar")
        tap("Yfirlit")
        // `waitUntil` polls for up to 5000 ms until the replay has drained the queue.
        compose.waitUntil(5000) { OfflineQueue.count(app) == 0 }
        assertEquals(1, running().size)
    }

    @Test fun flushReplaysInOrderWithGpsAndDropsRefusedItems() {
        OfflineQueue.add(app, "clock_in", JSONObject().put("lat", 64.1466).put("lng", -21.9426))
        OfflineQueue.add(app, "clock_out", JSONObject())
        OfflineQueue.add(app, "clock_out", JSONObject())
        launch()
        compose.waitUntil(5000) { OfflineQueue.count(app) == 0 }
        // `single()` shows that the refused second `clock_out` created nothing and that the
        // `clock_in` was replayed once.
        val entry = stub.timeEntries.single()
        // A delta of 0.0 requires the coordinates to arrive exactly as queued.
        assertEquals(64.1466, entry.getDouble("lat"), 0.0)
        assertEquals(-21.9426, entry.getDouble("lng"), 0.0)
        assertTrue(!entry.isNull("stopped_at"))
    }

    @Test fun flushKeepsActionQueuedWhileItWaitsOnTheNetwork() = runBlocking {
        OfflineQueue.add(app, "clock_out", JSONObject())
        // A server that answers the replayed clock call only after a client was queued meanwhile.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/api") { ex ->
            OfflineQueue.add(app, "client", JSONObject().put("name", "Nýr"))
            ex.sendResponseHeaders(200, 2)
            ex.responseBody.use { it.write("{}".toByteArray()) }
        }
        server.start()
        System.setProperty("verktakanet.api", "http://127.0.0.1:${server.address.port}/api")
        try {
            // The call must count only the one action it sent, not the client that was added
            // during the request.
            assertEquals(1, OfflineQueue.flush(app))
        } finally {
            server.stop(0)
        }
        // The client queued during the request must still be first in the queue after the flush.
        assertEquals("client", OfflineQueue.all(app).getJSONObject(0).getString("kind"))
    }

    /**
     * The whole test runs offline, so the queued client cannot be flushed and the count of 1 stays
     * on screen.
     */
    @Test fun remindersAreOffWithoutPermissionAskForLocationAndShowQueue() = offline {
        OfflineQueue.add(app, "client", JSONObject().put("name", "Nýr"))
        launch()
        tap("Meira")
        tap("Sjálfvirkar áminningar")
        waitFor("Áminningar óvirkar")
        waitFor("1 bíða sendingar")
        tap("Leyfa staðsetningu")
        // The location button must request `ACCESS_FINE_LOCATION` and nothing else.
        scenario.onActivity { activity ->
            assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION),
                shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        }
    }

    @Test fun remindersAreOnWithPermission() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        launch()
        tap("Meira")
        tap("Tilkynningar")
        waitFor("Áminningar virkar")
        waitFor("Ekkert bíður sendingar")
    }
}
