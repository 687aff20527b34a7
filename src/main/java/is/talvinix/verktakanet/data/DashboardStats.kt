package `is`.talvinix.verktakanet.data

import org.json.JSONObject

// ── Tolerant models ──────────────────────────────────────────────────────────
// We parse defensively from a JSONObject so we don't crash on contract drift.

data class DashboardStats(
    val revenue: Double = 0.0,
    val openInvoices: Int = 0,
    val activeProjects: Int = 0,
    val openWorkorders: Int = 0
) {
    companion object {
        /** Returns the first of `keys` present in `j` as a Double, coercing strings too. */
        private fun JSONObject.firstNumber(vararg keys: String): Double {
            for (k in keys) {
                // A key that is present but null is skipped, so a later alias can still supply the
                // value.
                if (!has(k) || isNull(k)) continue
                // The first present key wins even if it is not numeric; optDouble then yields 0.0.
                // Example: {"revenue": null, "income": 500} gives 500.0.
                return optDouble(k, 0.0)
            }
            return 0.0
        }

        fun from(j: JSONObject) = DashboardStats(
            revenue = j.firstNumber("revenue", "total_revenue", "income"),
            openInvoices = j.firstNumber("openInvoices", "open_invoices", "unpaid_count").toInt(),
            activeProjects = j.firstNumber("activeProjects", "active_projects", "open_projects").toInt(),
            openWorkorders = j.firstNumber("openWorkorders", "open_workorders").toInt()
        )
    }
}
