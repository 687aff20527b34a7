/*
 * Maps JSON objects and arrays to Expense values.
 */
package `is`.talvinix.verktakanet.data

import org.json.JSONArray
import org.json.JSONObject

data class Expense(
    val id: Int,
    val amount: Double,
    val description: String?
) {
    companion object {
        /**
         * A blank or literal "null" description becomes null; a missing amount becomes 0.0.
         */
        fun from(j: JSONObject) = Expense(
            id = j.optInt("id"),
            amount = j.optDouble("amount", 0.0),
            description = j.optString("description").takeIf { it.isNotBlank() && it != "null" }
        )
        /**
         * Keeps array order; a non-object element throws.
         */
        fun list(a: JSONArray) = (0 until a.length()).map { from(a.getJSONObject(it)) }
    }
}
