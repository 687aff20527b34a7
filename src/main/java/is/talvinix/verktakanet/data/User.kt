/*
 * Builds a user record from a JSON object; a missing id becomes 0.
 */
package `is`.talvinix.verktakanet.data

import org.json.JSONObject

data class User(
    val id: Int,
    val email: String,
    val name: String,
    val isSuperAdmin: Boolean = false,
) {
    companion object {
        fun from(j: JSONObject) = User(
            id = j.optInt("id"),
            email = j.optString("email"),
            name = j.optString("name", j.optString("email")),
            isSuperAdmin = j.optBoolean("is_super_admin", false),
        )
    }
}
