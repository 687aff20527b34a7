/*
 * Maps server JSON to Client records. The from function reads one object, and list applies from to
 * every array element in order.
 */
package `is`.talvinix.verktakanet.data

import org.json.JSONArray
import org.json.JSONObject

data class Client(
    val id: Int,
    val name: String,
    val email: String? = null,
    val phone: String? = null,
    val kennitala: String? = null
) {
    companion object {
        /** Treat Android's literal "null" string (from optString fallback) as absent. */
        private fun JSONObject.optNonBlankString(key: String): String? =
            optString(key).takeIf { it.isNotBlank() && it != "null" }

        /**
         * A missing id gives 0 and a missing name gives an empty string, because optInt and
         * optString fall back instead of throwing.
         */
        fun from(j: JSONObject) = Client(
            id = j.optInt("id"),
            name = j.optString("name"),
            email = j.optNonBlankString("email"),
            phone = j.optNonBlankString("phone"),
            kennitala = j.optNonBlankString("kennitala")
        )

        /**
         * getJSONObject throws if any element is not an object, so the whole list fails.
         */
        fun list(arr: JSONArray): List<Client> = (0 until arr.length()).map { from(arr.getJSONObject(it)) }
    }
}
