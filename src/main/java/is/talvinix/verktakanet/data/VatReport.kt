/*
 * Flattens a nested VAT report JSON object into one flat record.
 */
package `is`.talvinix.verktakanet.data

import org.json.JSONObject

data class VatReport(
    val outputVat: Double = 0.0,
    val inputVat: Double = 0.0,
    val netVat: Double = 0.0,
    val netSales: Double = 0.0,
    val periodFrom: String? = null,
    val periodTo: String? = null,
) {
    companion object {
        fun from(j: JSONObject): VatReport {
            // If output_vat is absent, output total and net sales both become 0.0.
            val ov = j.optJSONObject("output_vat")
            // A missing period leaves both bounds null; a period lacking a bound yields an empty
            // string.
            val pd = j.optJSONObject("period")
            return VatReport(
                outputVat = ov?.optDouble("total", 0.0) ?: 0.0,
                inputVat = j.optDouble("input_vat", 0.0),
                netVat = j.optDouble("net_vat", 0.0),
                netSales = ov?.optDouble("net_sales", 0.0) ?: 0.0,
                periodFrom = pd?.optString("from"),
                periodTo = pd?.optString("to"),
            )
        }
    }
}
