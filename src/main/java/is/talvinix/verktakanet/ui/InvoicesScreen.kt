/*
 * Fetches the invoice list once through ApiClient.invoices and shows it, with a total of unpaid
 * amounts above it. Three remembered states (invoices, loading, error) are written by the launched
 * effect and read during composition, so each write recomposes the screen. The body shows exactly
 * one of four views: loading text, error text, empty-list text, or a lazy list of invoice cards.
 * Invoices are only assigned on success, so after a failure the list stays empty and the unpaid
 * line is hidden.
 */
package `is`.talvinix.verktakanet.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import `is`.talvinix.verktakanet.R
import `is`.talvinix.verktakanet.data.ApiClient
import `is`.talvinix.verktakanet.data.Invoice

@Composable
fun InvoicesScreen() {
    // Captured here because the coroutine below needs a Context for ApiClient and for getString,
    // and composition locals can only be read during composition.
    val ctx = LocalContext.current
    var invoices by remember { mutableStateOf<List<Invoice>>(emptyList()) }
    // Starts true so the first frame shows the loading text instead of the no_data text.
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    // Runs once when the screen enters composition. The finally clears loading on success and on
    // failure. If the exception has no message, the generic error shows.
    LaunchedEffect(Unit) {
        try { invoices = ApiClient.invoices(ctx) }
        catch (e: Exception) { error = e.message ?: ctx.getString(R.string.error_generic) }
        finally { loading = false }
    }
    Column(Modifier.fillMaxSize().background(VnBg)) {
        TrialBanner()
        Text(stringResource(R.string.invoices),
            Modifier.padding(start = 20.dp, top = 20.dp, end = 20.dp, bottom = 4.dp),
            color = VnText, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        if (invoices.isNotEmpty()) {
            // Sums amount over every invoice whose isPaid is false; for amounts 1000 paid, 2500
            // unpaid and 500 unpaid this gives 3000, shown in red, while an all-paid list gives 0,
            // shown in green.
            val unpaid = invoices.filter { !it.isPaid }.sumOf { it.amount }
            Text(stringResource(R.string.unpaid) + ": " + kr(unpaid),
                Modifier.padding(horizontal = 20.dp, vertical = 0.dp),
                color = if (unpaid > 0) VnRed else VnGreen,
                fontSize = 13.sp)
        }
        Spacer(Modifier.height(10.dp))
        // Branch order matters: loading wins first, and error is checked before emptiness so a
        // failed fetch shows its message rather than no_data.
        when {
            loading -> Text(stringResource(R.string.loading), Modifier.padding(20.dp), color = VnMuted, fontSize = 13.sp)
            // The !! is needed because a delegated var cannot be smart-cast; the branch condition
            // already guarantees a non-null value.
            error != null -> Text(error!!, Modifier.padding(20.dp), color = VnRed, fontSize = 13.sp)
            invoices.isEmpty() -> Text(stringResource(R.string.no_data), Modifier.padding(20.dp), color = VnMuted, fontSize = 13.sp)
            else -> LazyColumn(
                contentPadding = PaddingValues(horizontal = 20.dp, vertical = 4.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // No key is given, so rows are identified by their position in the list.
                items(invoices) { inv ->
                    VnCard(Modifier.fillMaxWidth()) {
                        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            // The weight makes this column take all leftover width, pushing the
                            // amount column to the right edge.
                            Column(Modifier.weight(1f)) {
                                // Falls back to the numeric id when the invoice has no number.
                                Text("Nr. ${inv.number ?: inv.id.toString()}",
                                    color = VnText, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                                // A null date becomes an empty string, so the line then ends with
                                // a bare separator.
                                Text((inv.customerName ?: "—") + " · " + (inv.createdAt ?: ""),
                                    color = VnMuted, fontSize = 12.sp)
                            }
                            Column(horizontalAlignment = Alignment.End) {
                                Text(kr(inv.amount), color = VnText,
                                    fontSize = 14.sp, fontWeight = FontWeight.Bold)
                                Text(if (inv.isPaid) stringResource(R.string.paid) else stringResource(R.string.unpaid),
                                    color = if (inv.isPaid) VnGreen else VnRed,
                                    fontSize = 13.sp)
                            }
                        }
                    }
                }
            }
        }
    }
}
