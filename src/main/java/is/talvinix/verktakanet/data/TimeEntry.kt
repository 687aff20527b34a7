package `is`.talvinix.verktakanet.data

import org.json.JSONArray
import org.json.JSONObject

/**
 * Represents a tracked time entry. It counts as running while it has no
 * (or a blank) stop time.
 */
data class TimeEntry(
    val id: Int,
    val projectId: Int?,
    val startedAt: String?,
    val stoppedAt: String?,
    val notes: String?,
) {
    val isRunning: Boolean get() = stoppedAt.isNullOrBlank()

    companion object {
        /** Reads a string key, treating blank values and the literal string "null" as absent. */
        private fun JSONObject.readNullableString(key: String): String? {
            val raw = optString(key)
            return if (raw.isBlank() || raw == "null") null else raw
        }

        fun from(j: JSONObject): TimeEntry = TimeEntry(
            id        = j.optInt("id"),
            projectId = j.optInt("project_id").takeIf { it > 0 },
            startedAt = j.readNullableString("started_at"),
            stoppedAt = j.readNullableString("stopped_at"),
            notes     = j.readNullableString("notes"),
        )

        // getJSONObject throws if any element isn't an object, so one bad entry fails the whole
        // list.
        fun list(a: JSONArray): List<TimeEntry> =
            (0 until a.length()).map { from(a.getJSONObject(it)) }
    }
}
