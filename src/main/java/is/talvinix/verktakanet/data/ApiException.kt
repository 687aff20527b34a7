package `is`.talvinix.verktakanet.data

// ── Errors ───────────────────────────────────────────────────────────────────
class ApiException(
    val code: Int,
    message: String,
    /** True when the trial has expired. */
    val trialExpired: Boolean = false
) : Exception(message)
