/*
 * Maps JSON objects and arrays to Invoice values, turning blank or "null" text fields into nulls
 * through one helper.
 */
package `is`.talvinix.verktakanet.data

import org.json.JSONArray
import org.json.JSONObject

data class Invoice(
    val id: Int,
    val number: String?,
    val amount: Double,
    val status: String,
    val description: String?,
    val createdAt: String?,
    val customerName: String? = null
) {
    /**
     * Any casing of "paid" counts; every other status, including the "unpaid" default, gives
     * false.
     */
    val isPaid: Boolean get() = status.equals("paid", ignoreCase = true)

    companion object {
        // A missing key, "  " or the text "null" all yield null.
        private fun optStringOrNull(j: JSONObject, key: String): String? {
            val s = j.optString(key)
            return if (s.isBlank() || s == "null") null else s
        }

        // A missing id reads as 0, amount as 0.0 and status as "unpaid".
        fun from(j: JSONObject) = Invoice(
            id = j.optInt("id"),
            number = optStringOrNull(j, "number"),
            amount = j.optDouble("amount", 0.0),
            status = j.optString("status", "unpaid"),
            description = optStringOrNull(j, "description"),
            createdAt = optStringOrNull(j, "created_at"),
            customerName = optStringOrNull(j, "customer_name")
        )
        fun list(a: JSONArray) = (0 until a.length()).map { from(a.getJSONObject(it)) }
    }
}
