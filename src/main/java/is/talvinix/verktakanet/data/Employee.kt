/*
 * Maps server JSON to Employee records. The list function converts each array element with from,
 * in order.
 */
package `is`.talvinix.verktakanet.data

import org.json.JSONArray
import org.json.JSONObject

data class Employee(
    val id: Int,
    val name: String,
    val position: String?,
    val salary: Double
) {
    companion object {
        /**
         * A missing salary becomes 0.0. A blank or "null" position becomes null.
         */
        fun from(j: JSONObject) = Employee(
            id = j.optInt("id"),
            name = j.optString("name"),
            position = j.optString("position").takeIf { it.isNotBlank() && it != "null" },
            salary = j.optDouble("salary", 0.0)
        )

        fun list(arr: JSONArray): List<Employee> = (0 until arr.length()).map { from(arr.getJSONObject(it)) }
    }
}
