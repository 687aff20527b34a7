/*
 * Turns a JSON object into an immutable snapshot of paying and trial state.
 */
package `is`.talvinix.verktakanet.data

import org.json.JSONObject

data class TrialStatus(
    val paying: Boolean = false,
    val daysLeft: Int = 0,
    val inTrial: Boolean = false,
    val expired: Boolean = false,
) {
    companion object {
        /**
         * Missing keys fall back to false or zero, matching the constructor defaults.
         */
        fun from(j: JSONObject) = TrialStatus(
            paying = j.optBoolean("paying", false),
            daysLeft = j.optInt("days_left", 0),
            inTrial = j.optBoolean("in_trial", false),
            expired = j.optBoolean("expired", false),
        )
    }
}
