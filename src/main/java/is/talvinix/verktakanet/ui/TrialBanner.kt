package `is`.talvinix.verktakanet.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import `is`.talvinix.verktakanet.R
import `is`.talvinix.verktakanet.data.ApiClient
import `is`.talvinix.verktakanet.data.TrialStatus

/**
 * Trial-status strip, shown while the contractor is in their trial or has
 * lapsed. Hidden while paying, or when the status could not be loaded.
 */
@Composable
fun TrialBanner(refreshKey: Int = 0) {
    val ctx = LocalContext.current
    // Starts as null, so nothing is drawn until the first fetch finishes; remember keeps the last
    // loaded status across recompositions.
    var status by remember { mutableStateOf<TrialStatus?>(null) }
    // Re-fetch whenever the caller passes a new refreshKey.
    LaunchedEffect(refreshKey) {
        status = try {
            ApiClient.trialStatus(ctx)
        } catch (e: Exception) {
            null
        }
    }
    val s = status ?: return
    // Shown only when not paying and either in trial or expired; a paying contractor sees nothing
    // even if expired is also set.
    if (s.paying || (!s.inTrial && !s.expired)) return

    // Expired wins over daysLeft: daysLeft 3 gives VnAmber, daysLeft 10 gives the violet default.
    val tone = when {
        s.expired -> VnRed
        s.daysLeft <= 7 -> VnAmber
        else -> Color(0xFFA99CFF)
    }
    val text = when {
        s.expired -> stringResource(R.string.trial_expired)
        // A daysLeft of 1 or less, including 0 or negative, uses the count-free string; larger
        // values are formatted into trial_ends.
        s.daysLeft <= 1 -> stringResource(R.string.trial_ends_one)
        else -> stringResource(R.string.trial_ends, s.daysLeft)
    }

    // The background is the same tone at 13% opacity, so the strip and its text share one colour.
    Row(
        Modifier
            .fillMaxWidth()
            .background(tone.copy(alpha = 0.13f))
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // weight(1f) gives the text the remaining row width, so long messages wrap inside the
        // strip.
        Text(text, Modifier.weight(1f), fontSize = 13.sp, fontWeight = FontWeight.SemiBold, color = tone)
    }
}
