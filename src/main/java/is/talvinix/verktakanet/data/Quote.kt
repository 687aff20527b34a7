/*
 * Turns org.json objects into Quote values; list maps each array element through from, and
 * getJSONObject throws if an element isn't an object.
 */
package `is`.talvinix.verktakanet.data

import org.json.JSONArray
import org.json.JSONObject

data class Quote(
    val id: Int,
    val number: String?,
    val title: String?,
    val status: String?,
    val total: Double,
) {
    companion object {
        /**
         * A missing total gives 0.0; blank or literal "null" text fields become null.
         */
        fun from(j: JSONObject): Quote = Quote(
            id = j.optInt("id"),
            number = j.optString("quote_number").takeUnless { it.isBlank() || it == "null" },
            title = j.optString("title").takeUnless { it.isBlank() || it == "null" },
            status = j.optString("status").takeUnless { it.isBlank() || it == "null" },
            total = j.optDouble("total", 0.0),
        )

        fun list(a: JSONArray): List<Quote> =
            (0 until a.length()).map { from(a.getJSONObject(it)) }
    }
}
