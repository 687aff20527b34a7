/*
 * Wraps the server's JSON API in suspend functions that make HTTP calls through HttpURLConnection.
 * Every public call goes through request, which attaches a bearer token from TokenStore unless
 * auth is false, writes an optional JSON body, and either returns the response text or throws
 * ApiException. getObj and getArr parse that text, and the model types' from and list functions
 * map it to objects. Authenticated calls carry a token only after login has saved one, and logout
 * clears it.
 */
package `is`.talvinix.verktakanet.data

import android.content.Context
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Þunnt HTTP-lag yfir API þjónsins (Retrofit-lík).
 * Engin þriðja-parts HTTP-bókasöfn — bara java.net.HttpURLConnection.
 */
object ApiClient {
    /** The server's address; the system property verktakanet.api points the app at another. */
    val BASE: String get() = System.getProperty("verktakanet.api") ?: "https://api.builder-portal.example/api"
    const val WEB_APP = "https://builder-portal.example/app/nytt/"

    /**
     * Switches to Dispatchers.IO, so callers may suspend from the main thread; auth = false omits
     * the header even when a token is stored.
     */
    private suspend fun request(
        ctx: Context,
        method: String,
        path: String,
        body: JSONObject? = null,
        auth: Boolean = true,
    ): String = withContext(Dispatchers.IO) {
        // BASE is read again on every call, so a changed system property applies to the next
        // request, and path is appended as-is, so it needs its leading slash.
        val url = URL("$BASE$path")
        val conn = (url.openConnection() as HttpURLConnection).apply {
            requestMethod = method
            connectTimeout = 20000
            readTimeout = 20000
            setRequestProperty("Accept", "application/json")
            if (auth) {
                TokenStore.token(ctx)?.let { setRequestProperty("Authorization", "Bearer $it") }
            }
            if (body != null) {
                doOutput = true
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
            }
        }
        if (body != null) {
            conn.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
        }
        // Reading responseCode sends the request and blocks until a response arrives or a
        // 20-second timeout fails with an exception.
        val code = conn.responseCode
        // errorStream can be null, in which case the text becomes empty.
        val text = (if (code in 200..299) conn.inputStream else conn.errorStream)
            ?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
        if (code !in 200..299) {
            // Kept when the body is not JSON or has neither field, e.g. a 404 with an HTML body
            // gives "Villa (404)"; "error" wins over "message".
            var msg = "Villa ($code)"
            var trialExpired = false
            try {
                val j = JSONObject(text)
                msg = j.optString("error", j.optString("message", msg))
                trialExpired = j.optBoolean("trial_expired", false)
            } catch (_: Exception) {
            }
            // Every non-2xx status ends here, and trialExpired lets callers tell a lapsed trial
            // from other failures.
            throw ApiException(code, msg, trialExpired)
        }
        text
    }

    private suspend fun getObj(ctx: Context, path: String) = JSONObject(request(ctx, "GET", path))
    /**
     * Example: "{"rows":[]}" yields an empty array, and an object without "rows" also yields an
     * empty array rather than an error.
     */
    private suspend fun getArr(ctx: Context, path: String): JSONArray {
        val s = request(ctx, "GET", path).trim()
        // Tekur bæði hreina fylki og umlukið { "rows": [...] } eins og kerfið skilar
        return if (s.startsWith("[")) JSONArray(s)
        else JSONObject(s).optJSONArray("rows") ?: JSONArray()
    }

    // --- Auth ---
    suspend fun login(ctx: Context, email: String, password: String): User {
        val body = JSONObject().put("email", email).put("password", password)
        val res = JSONObject(request(ctx, "POST", "/auth/login", body, auth = false))
        val token = res.optString("token")
        // A 2xx reply without a token still counts as a failed login.
        if (token.isBlank()) throw ApiException(401, "Rangt netfang eða lykilorð")
        val user = User.from(res.optJSONObject("user") ?: JSONObject())
        // The token is stored only after the user object parsed, so a failed parse leaves no
        // half-saved session.
        TokenStore.save(ctx, token, user.name)
        return user
    }

    suspend fun me(ctx: Context) = User.from(getObj(ctx, "/auth/me"))

    /**
     * Checks only the locally stored token, without asking the server whether it is still valid.
     */
    fun isLoggedIn(ctx: Context) = !TokenStore.token(ctx).isNullOrBlank()
    fun logout(ctx: Context) = TokenStore.clear(ctx)

    // --- Rafræn auðkenning ---
    suspend fun eidStart(ctx: Context, idValue: String, method: String): String {
        val body = JSONObject().put("kennitala", idValue).put("method", method)
        val res = JSONObject(request(ctx, "POST", "/audkenni/start", body, auth = false))
        // Returns an empty string when sessionId is absent; eidPoll is then called with this id.
        return res.optString("sessionId")
    }

    suspend fun eidPoll(ctx: Context, sessionId: String): JSONObject {
        val body = JSONObject().put("sessionId", sessionId)
        return JSONObject(request(ctx, "POST", "/audkenni/poll", body, auth = false))
    }

    // --- Gögn ---
    suspend fun dashboard(ctx: Context) = DashboardStats.from(getObj(ctx, "/reports/dashboard"))
    suspend fun trialStatus(ctx: Context) = TrialStatus.from(getObj(ctx, "/trial/status"))
    suspend fun clients(ctx: Context) = Client.list(getArr(ctx, "/clients"))
    suspend fun createClient(ctx: Context, name: String, email: String?, phone: String?): Client {
        val body = JSONObject().put("name", name)
        // Blank email or phone is left out of the body instead of sent empty.
        if (!email.isNullOrBlank()) body.put("email", email)
        if (!phone.isNullOrBlank()) body.put("phone", phone)
        return Client.from(JSONObject(request(ctx, "POST", "/clients", body)))
    }
    suspend fun invoices(ctx: Context) = Invoice.list(getArr(ctx, "/invoices"))
    /**
     * Any exception, including an ApiException for an expired trial or 401, becomes an empty list
     * here, whereas clients and invoices let it propagate.
     */
    suspend fun projects(ctx: Context) = try { Project.list(getArr(ctx, "/projects")) } catch (e: Exception) { emptyList() }
    suspend fun quotes(ctx: Context) = try { Quote.list(getArr(ctx, "/quotes")) } catch (e: Exception) { emptyList() }
    suspend fun expenses(ctx: Context) = try { Expense.list(getArr(ctx, "/expenses")) } catch (e: Exception) { emptyList() }
    suspend fun employees(ctx: Context) = try { Employee.list(getArr(ctx, "/hr/employees")) } catch (e: Exception) { emptyList() }
    suspend fun tickets(ctx: Context) = try { Ticket.list(getArr(ctx, "/clients/tickets")) } catch (e: Exception) { emptyList() }
    suspend fun vatReport(ctx: Context) = VatReport.from(getObj(ctx, "/bl/vat-report"))
    suspend fun timeEntries(ctx: Context) = try { TimeEntry.list(getArr(ctx, "/time")) } catch (e: Exception) { emptyList() }

    suspend fun clockIn(ctx: Context, projectId: Int?, lat: Double?, lng: Double?, notes: String?): Boolean {
        val body = JSONObject()
        if (projectId != null) body.put("project_id", projectId)
        if (lat != null) body.put("lat", lat)
        if (lng != null) body.put("lng", lng)
        if (!notes.isNullOrBlank()) body.put("notes", notes)
        // The GPS endpoint is used only when both coordinates exist; a single coordinate still
        // goes in the body sent to /time/start.
        val path = if (lat != null && lng != null) "/time/clock-in-gps" else "/time/start"
        request(ctx, "POST", path, body)
        // Always true when reached, since a failure throws from request instead.
        return true
    }

    suspend fun clockOut(ctx: Context, lat: Double?, lng: Double?): Boolean {
        val body = JSONObject()
        if (lat != null) body.put("lat", lat)
        if (lng != null) body.put("lng", lng)
        // Same rule as clockIn: both coordinates are needed for the GPS endpoint.
        val path = if (lat != null && lng != null) "/time/clock-out-gps" else "/time/stop"
        request(ctx, "POST", path, body)
        return true
    }
}
