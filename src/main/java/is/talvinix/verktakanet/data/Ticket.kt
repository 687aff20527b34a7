/*
 * Parses tickets from org.json objects into Ticket values, whose isOpen reports whether the status
 * is anything but closed.
 */
package `is`.talvinix.verktakanet.data

import org.json.JSONArray
import org.json.JSONObject

data class Ticket(
    val id: Int,
    val subject: String?,
    val body: String?,
    val status: String?,
) {
    /**
     * A null status counts as open, so only the exact text "closed" closes a ticket; for example,
     * "Closed" stays open.
     */
    val isOpen: Boolean get() = (status ?: "open") != "closed"

    companion object {
        fun from(j: JSONObject): Ticket = Ticket(
            id = j.optInt("id"),
            subject = j.optString("subject").takeUnless { it.isBlank() || it == "null" },
            body = j.optString("body").takeUnless { it.isBlank() || it == "null" },
            status = j.optString("status").takeUnless { it.isBlank() || it == "null" },
        )

        fun list(a: JSONArray): List<Ticket> =
            (0 until a.length()).map { from(a.getJSONObject(it)) }
    }
}
