/*
 * Builds Project values from org.json objects; list parses each array element through from,
 * keeping index order.
 */
package `is`.talvinix.verktakanet.data

import org.json.JSONArray
import org.json.JSONObject

data class Project(
    val id: Int,
    val name: String,
    val status: String?,
    val budget: Double = 0.0,
) {
    companion object {
        /**
         * A missing id gives 0 and a missing budget gives 0.0; a blank or literal "null" status
         * becomes null.
         */
        fun from(j: JSONObject): Project = Project(
            id     = j.optInt("id"),
            name   = j.optString("name"),
            status = j.optString("status").takeUnless { it.isBlank() || it == "null" },
            budget = j.optDouble("budget", 0.0),
        )

        fun list(a: JSONArray): List<Project> =
            (0 until a.length()).map { from(a.getJSONObject(it)) }
    }
}
