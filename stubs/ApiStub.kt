// Stand-in for the VerktakaNet API server (ApiClient.BASE), which can't be had here: a plain HTTP
// server on loopback that answers ApiClient's calls from data it seeds in memory at start.
// Electronic-ID sign-in is a plain stand-in too: a session for the user's kennitala that completes
// on its second poll. Tests start it in-process; the README's start command starts it as well.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.temporal.ChronoUnit
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * Serves every request under /api from one handler: answer reads the JSON body, treating blank
 * text as an empty object, strips "Bearer " from Authorization and passes method, path, body and
 * token to route. route works in stages: login and electronic-ID calls need no token, every later
 * call needs a token in tokens, and once the trial has run out without payment, all calls except
 * /auth/me and /trial/status get 402. A thrown Refused becomes its own status code; any other
 * exception becomes 400.
 */
class ApiStub(port: Int = 0) {
    private class Refused(val code: Int, message: String, val trialExpired: Boolean = false) : Exception(message)
    private class User(val id: Int, val email: String, val password: String, val name: String, val kennitala: String)
    private class EidSession(val user: User, var polls: Int = 0)

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    val port: Int get() = server.address.port
    val base: String get() = "http://127.0.0.1:$port/api"

    /** Only a test's own call changes these: whether the company pays, and when its trial began. */
    var paying = false
    var trialStart: LocalDate = LocalDate.now().minusDays(10)
    val trialDays = 30
    /** Set by a test: the person declines the electronic-ID request on the phone. */
    var eidDeclined = false

    private val user = User(1, "anna@verktaki.is", "lykill123", "Anna Jónsdóttir", "0101902149")
    private val tokens = mutableMapOf<String, User>()
    private val eidSessions = mutableMapOf<String, EidSession>()
    private fun day(ago: Long) = LocalDate.now().minusDays(ago).toString()

    val clients = mutableListOf(
        JSONObject().put("id", 1).put("name", "Byggingafélagið Hús ehf.").put("email", "hus@hus.is").put("kennitala", "5501012340"),
        JSONObject().put("id", 2).put("name", "Guðrún Pálsdóttir").put("phone", "8612345"),
    )
    val invoices = mutableListOf(
        JSONObject().put("id", 1).put("number", "2026-101").put("customer_name", "Byggingafélagið Hús ehf.")
            .put("amount", 496000.0).put("status", "paid").put("created_at", day(20)),
        JSONObject().put("id", 2).put("number", "2026-102").put("customer_name", "Guðrún Pálsdóttir")
            .put("amount", 124000.0).put("status", "unpaid").put("created_at", day(5)),
        JSONObject().put("id", 3).put("number", "2026-103").put("customer_name", "Byggingafélagið Hús ehf.")
            .put("amount", 62000.0).put("status", "unpaid").put("created_at", day(1)),
    )
    val quotes = mutableListOf(
        JSONObject().put("id", 1).put("quote_number", "T-17").put("title", "Nýtt þak á bílskúr").put("status", "accepted").put("total", 850000.0),
        JSONObject().put("id", 2).put("quote_number", "T-18").put("title", "Flísalögn á baði").put("status", "sent").put("total", 320000.0),
    )
    val projects = mutableListOf(
        JSONObject().put("id", 1).put("name", "Einbýlishús Hvassaleiti").put("status", "active").put("budget", 12000000.0),
        JSONObject().put("id", 2).put("name", "Viðgerð á svölum").put("status", "done").put("budget", 900000.0),
    )
    val expenses = mutableListOf(
        JSONObject().put("id", 1).put("amount", 74400.0).put("description", "Timbur og festingar"),
        JSONObject().put("id", 2).put("amount", 12400.0).put("description", "Leiga á palli"),
    )
    val employees = mutableListOf(
        JSONObject().put("id", 1).put("name", "Jón Sigurðsson").put("position", "Smiður").put("salary", 780000.0),
        JSONObject().put("id", 2).put("name", "Piotr Nowak").put("position", "Múrari").put("salary", 720000.0),
    )
    val tickets = mutableListOf(
        JSONObject().put("id", 1).put("subject", "Leki í þaki").put("body", "Lekur við þakglugga").put("status", "open"),
        JSONObject().put("id", 2).put("subject", "Hurð stendur á sér").put("status", "closed"),
    )
    val timeEntries = mutableListOf<JSONObject>()

    init {
        server.createContext("/api") { ex -> answer(ex) }
        server.start()
    }

    fun stop() = server.stop(0)

    /** A test's own sign-in: a valid token for the seeded user, as /auth/login gives. */
    fun token(): String = UUID.randomUUID().toString().also { tokens[it] = user }

    private fun answer(ex: HttpExchange) {
        val (code, reply) = try {
            val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val body = if (text.isBlank()) JSONObject() else JSONObject(text)
            200 to route(ex.requestMethod, ex.requestURI.path.removePrefix("/api"), body,
                ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer "))
        } catch (e: Refused) {
            e.code to JSONObject().put("error", e.message).apply { if (e.trialExpired) put("trial_expired", true) }
        } catch (e: Exception) {
            400 to JSONObject().put("error", "Ógild beiðni: ${e.message}")
        }
        val bytes = reply.toString().toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun daysLeft() = trialDays - ChronoUnit.DAYS.between(trialStart, LocalDate.now()).toInt()
    private fun expired() = !paying && daysLeft() <= 0

    private fun route(method: String, path: String, body: JSONObject, token: String?): Any {
        when ("$method $path") {
            "POST /auth/login" -> {
                if (body.optString("email") != user.email || body.optString("password") != user.password)
                    throw Refused(401, "Netfang eða lykilorð stemmir ekki")
                return JSONObject().put("token", token()).put("user", userJson(user))
            }
            "POST /audkenni/start" -> {
                if (body.optString("kennitala") != user.kennitala) throw Refused(404, "Kennitala finnst ekki")
                val id = UUID.randomUUID().toString()
                eidSessions[id] = EidSession(user)
                return JSONObject().put("sessionId", id)
            }
            "POST /audkenni/poll" -> {
                val s = eidSessions[body.optString("sessionId")] ?: throw Refused(404, "Auðkenning finnst ekki")
                s.polls++
                return when {
                    eidDeclined -> JSONObject().put("status", "failed").put("error", "Hætt var við auðkenningu í símanum")
                    s.polls < 2 -> JSONObject().put("status", "pending").put("message", "Staðfestu beiðnina í símanum")
                    else -> JSONObject().put("status", "completed").put("token", UUID.randomUUID().toString().also { tokens[it] = s.user })
                }
            }
        }
        val me = tokens[token] ?: throw Refused(401, "Innskráningar krafist")
        when ("$method $path") {
            "GET /auth/me" -> return userJson(me)
            "GET /trial/status" -> return JSONObject().put("paying", paying).put("in_trial", !paying && !expired())
                .put("days_left", maxOf(daysLeft(), 0)).put("expired", expired())
        }
        if (expired()) throw Refused(402, "Prufutími útrunninn: veldu áskrift", trialExpired = true)
        return when ("$method $path") {
            "GET /reports/dashboard" -> JSONObject()
                .put("revenue", invoices.filter { it.getString("status") == "paid" }.sumOf { it.getDouble("amount") })
                .put("open_invoices", invoices.count { it.getString("status") != "paid" })
                .put("active_projects", projects.count { it.getString("status") != "done" })
                .put("open_workorders", tickets.count { it.getString("status") == "open" })
            "GET /clients" -> JSONArray(clients)
            "POST /clients" -> {
                val name = body.optString("name").trim()
                if (name.isEmpty()) throw Refused(422, "Nafn vantar")
                JSONObject().put("id", clients.size + 1).put("name", name)
                    .put("email", body.opt("email")).put("phone", body.opt("phone")).also { clients += it }
            }
            "GET /invoices" -> JSONArray(invoices)
            "GET /quotes" -> JSONObject().put("rows", JSONArray(quotes))
            "GET /projects" -> JSONArray(projects)
            "GET /expenses" -> JSONArray(expenses)
            "GET /hr/employees" -> JSONArray(employees)
            "GET /clients/tickets" -> JSONArray(tickets)
            "GET /bl/vat-report" -> vatReport()
            "GET /time" -> JSONArray(timeEntries)
            "POST /time/start", "POST /time/clock-in-gps" -> {
                if (timeEntries.any { it.isNull("stopped_at") }) throw Refused(409, "Þú ert nú þegar stimplaður inn")
                JSONObject().put("id", timeEntries.size + 1).put("started_at", LocalDateTime.now().toString())
                    .put("stopped_at", JSONObject.NULL).put("project_id", body.opt("project_id"))
                    .put("notes", body.opt("notes")).put("lat", body.opt("lat")).put("lng", body.opt("lng"))
                    .also { timeEntries += it }
            }
            "POST /time/stop", "POST /time/clock-out-gps" -> {
                val running = timeEntries.firstOrNull { it.isNull("stopped_at") }
                    ?: throw Refused(409, "Engin tímaskráning í gangi")
                running.put("stopped_at", LocalDateTime.now().toString())
                    .put("out_lat", body.opt("lat")).put("out_lng", body.opt("lng"))
            }
            else -> throw Refused(404, "Finnst ekki: $method $path")
        }
    }

    private fun userJson(u: User) = JSONObject().put("id", u.id).put("email", u.email).put("name", u.name)

    /** Amounts include 24% VAT; the period is the current two-month VAT period. */
    private fun vatReport(): JSONObject {
        val gross = invoices.sumOf { it.getDouble("amount") }
        val output = gross * 24 / 124
        val input = expenses.sumOf { it.getDouble("amount") } * 24 / 124
        val from = LocalDate.now().withDayOfMonth(1).let { it.withMonth((it.monthValue - 1) / 2 * 2 + 1) }
        return JSONObject()
            .put("period", JSONObject().put("from", from.toString()).put("to", from.plusMonths(2).minusDays(1).toString()))
            .put("output_vat", JSONObject().put("total", output).put("net_sales", gross - output))
            .put("input_vat", input).put("net_vat", output - input)
    }
}
