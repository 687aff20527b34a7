/*
 * Shows a dashboard that fetches summary stats from the API once when it first appears, while a
 * separate coroutine sends queued offline entries and then updates the pending count. Four Compose
 * state values (stats, loading, error, pending) drive recomposition. The body shows a greeting, an
 * optional pending-entries notice, and then a spinner, an error text or a two-by-two grid of
 * StatCards. kr formats money amounts for the revenue card.
 */
package `is`.talvinix.verktakanet.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import `is`.talvinix.verktakanet.R
import `is`.talvinix.verktakanet.data.ApiClient
import `is`.talvinix.verktakanet.data.DashboardStats
import `is`.talvinix.verktakanet.data.OfflineQueue
import `is`.talvinix.verktakanet.data.TokenStore

import java.text.NumberFormat
import java.util.Locale

import kotlinx.coroutines.launch

/**
 * toLong truncates toward zero, so 1234567.89 is shown as 1234567 grouped with the Icelandic
 * locale's separators plus " kr"; fractions are never shown.
 */
fun kr(v: Double): String =
    NumberFormat.getIntegerInstance(Locale("is", "IS")).format(v.toLong()) + " kr"

@Composable
fun DashboardScreen() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var stats by remember { mutableStateOf<DashboardStats?>(null) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    var pending by remember { mutableStateOf(0) }

    // Keyed on Unit, so the fetch and flush run once when the screen enters composition, not on
    // each recomposition.
    LaunchedEffect(Unit) {
        // Send queued offline entries without blocking the dashboard load, then count what is left
        scope.launch { OfflineQueue.flush(context); pending = OfflineQueue.count(context) }
        // Counting right away shows the notice before the flush ends; the launched coroutine
        // overwrites this value once sending is done.
        pending = OfflineQueue.count(context)
        try {
            // On failure stats stays null and the else branch is never reached, because error is
            // then set.
            stats = ApiClient.dashboard(context)
        } catch (e: Exception) {
            // An exception with a null message shows the generic error, not default DashboardStats.
            error = e.message ?: context.getString(R.string.error_generic)
        } finally {
            // Clearing loading in finally ends the spinner whether the fetch returned or threw.
            loading = false
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(VnBg)
            .verticalScroll(rememberScrollState())
    ) {
        TrialBanner()
        Column(modifier = Modifier.padding(20.dp)) {
        // With a stored name like "Anna Sif", substringBefore(' ') greets with "Anna"; a name with
        // no space is used whole, and a null name shows the dashboard title instead.
        val name = TokenStore.userName(context)
        Text(
            name?.let { "Hæ, ${it.substringBefore(' ')}" } ?: stringResource(R.string.dashboard),
            color = VnText, fontSize = 22.sp, fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(4.dp))
        Text(stringResource(R.string.dashboard), color = VnMuted, fontSize = 13.sp)
        if (pending > 0) {
            Spacer(Modifier.height(12.dp))
            Text("📶 $pending færslur bíða sendingar", color = VnAmber, fontSize = 12.sp)
        }
        Spacer(Modifier.height(20.dp))

        // The branch order matters: the spinner wins while loading, and an error hides the cards
        // rather than showing empty values.
        when {
            loading -> Row(verticalAlignment = Alignment.CenterVertically) {
                CircularProgressIndicator(Modifier.size(18.dp), color = VnCyan, strokeWidth = 2.dp)
                Spacer(Modifier.width(10.dp))
                Text(stringResource(R.string.loading), color = VnMuted, fontSize = 13.sp)
            }
            // The !! is needed because a delegated var cannot be smart-cast after the null check.
            error != null -> Text(error!!, color = VnRed, fontSize = 13.sp)
            else -> {
                // A null stats with no error falls back to DashboardStats() defaults, so the grid
                // can still render.
                val s = stats ?: DashboardStats()
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                    // weight(1f) on both cards splits each row into equal halves, with 12 dp
                    // between them.
                    StatCard(stringResource(R.string.revenue), kr(s.revenue), VnGreen, Modifier.weight(1f))
                    StatCard(stringResource(R.string.open_invoices), s.openInvoices.toString(), VnRed, Modifier.weight(1f))
                }
                Spacer(Modifier.height(12.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                    StatCard(stringResource(R.string.open_projects), s.activeProjects.toString(), VnCyan, Modifier.weight(1f))
                    StatCard(stringResource(R.string.workorders), s.openWorkorders.toString(), VnPurple, Modifier.weight(1f))
                }
            }
        }
        }
    }
}

/**
 * The caller's modifier comes first in the chain, so a weight or size it passes applies before the
 * clip, background and inner padding.
 */
@Composable
fun StatCard(label: String, value: String, accent: Color, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(14.dp))
            .background(VnSurface)
            .padding(16.dp)
    ) {
        Text(label, color = VnMuted, fontSize = 11.sp)
        Spacer(Modifier.height(6.dp))
        Text(value, color = accent, fontSize = 19.sp, fontWeight = FontWeight.Bold)
    }
}
