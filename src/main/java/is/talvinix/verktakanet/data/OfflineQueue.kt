package `is`.talvinix.verktakanet.data

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

/**
 * Lightweight persistent queue backed by SharedPreferences (JSON).
 * Enqueues offline actions and replays them on flush.
 * Handles: clock_in, clock_out, client create.
 */
object OfflineQueue {
    private const val PREFS = "vn_queue"
    private const val KEY = "pending"

    private fun prefs(ctx: Context): SharedPreferences =
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** Save an action. kind: "clock_in" | "clock_out" | "client" */
    fun add(ctx: Context, kind: String, payload: JSONObject) {
        // Each add reads the whole array and writes it back as one string.
        val arr = all(ctx)
        arr.put(JSONObject().put("kind", kind).put("payload", payload).put("ts", System.currentTimeMillis()))
        prefs(ctx).edit().putString(KEY, arr.toString()).apply()
    }

    fun all(ctx: Context): JSONArray {
        val s = prefs(ctx).getString(KEY, "[]") ?: "[]"
        // Unparseable stored JSON is treated as an empty queue, so the next write replaces it.
        return try { JSONArray(s) } catch (e: Exception) { JSONArray() }
    }

    fun count(ctx: Context) = all(ctx).length()

    fun clear(ctx: Context) { prefs(ctx).edit().remove(KEY).apply() }

    /**
     * Try to replay queued items. Returns number successfully sent.
     * Items that fail are left in the queue for the next attempt.
     */
    suspend fun flush(ctx: Context): Int {
        val arr = all(ctx)
        if (arr.length() == 0) return 0
        val remaining = JSONArray()
        var sent = 0
        // Items replay in the order they were added, so a clock_in precedes a later clock_out.
        for (i in 0 until arr.length()) {
            val item = arr.getJSONObject(i)
            val p = item.optJSONObject("payload") ?: JSONObject()
            // Missing or zero coordinates and a non-positive project_id are sent as null.
            val ok = try {
                // Unknown kinds count as sent and are discarded.
                when (item.optString("kind")) {
                    "clock_in" -> ApiClient.clockIn(
                        ctx,
                        p.optInt("project_id").takeIf { it > 0 },
                        p.optDouble("lat").takeIf { !it.isNaN() && it != 0.0 },
                        p.optDouble("lng").takeIf { !it.isNaN() && it != 0.0 },
                        p.optString("notes")
                    )
                    "clock_out" -> ApiClient.clockOut(
                        ctx,
                        p.optDouble("lat").takeIf { !it.isNaN() && it != 0.0 },
                        p.optDouble("lng").takeIf { !it.isNaN() && it != 0.0 }
                    )
                    "client" -> { ApiClient.createClient(ctx, p.optString("name"), p.optString("email"), p.optString("phone")); true }
                    else -> true
                }
            } catch (e: ApiException) { true /* API error: item is dropped */ }
              catch (e: Exception) { false /* other failure: keep for retry */ }
            if (ok) sent++ else remaining.put(item)
        }
        // Items added while the calls were out are not in arr: they stay, after the ones left.
        val taken = (0 until arr.length()).map { arr.getJSONObject(it).toString() }
        val stored = all(ctx)
        for (i in 0 until stored.length()) if (stored.getJSONObject(i).toString() !in taken) remaining.put(stored.getJSONObject(i))
        // Only items that failed with a non-API error, and those added meanwhile, are written back;
        // this replaces the stored queue.
        prefs(ctx).edit().putString(KEY, remaining.toString()).apply()
        return sent
    }
}
