/*
 * A Compose screen that clocks the user in or out of a time entry, attaching the last known GPS
 * position when location permission is granted. On first composition it asks for permission if it
 * is missing, then sets the running state from whether any fetched time entry is running. Tapping
 * the round button calls toggle, which reads the location and calls the API. An ApiException shows
 * its message, while any other exception queues the action offline and flips the state anyway.
 * busy blocks repeated taps and shows a spinner while a call is in flight.
 */
package `is`.talvinix.verktakanet.ui

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.google.android.gms.location.LocationServices
import `is`.talvinix.verktakanet.R
import `is`.talvinix.verktakanet.data.ApiClient
import `is`.talvinix.verktakanet.data.ApiException
import `is`.talvinix.verktakanet.data.OfflineQueue
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import org.json.JSONObject

@Composable
fun TimeClockScreen() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // running picks both the button's label and colour and which API call toggle makes.
    var running by remember { mutableStateOf(false) }
    var busy by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf<String?>(null) }

    // Starts from the current permission grant and later changes only through the launcher
    // callback.
    var hasLocation by remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(
                context, Manifest.permission.ACCESS_FINE_LOCATION,
            ) == PackageManager.PERMISSION_GRANTED,
        )
    }
    val permLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted -> hasLocation = granted }

    // Biðja um staðsetningarréttindi og sækja stöðuna
    LaunchedEffect(Unit) {
        // The permission result arrives asynchronously, and the entry fetch below does not wait
        // for it.
        if (!hasLocation) permLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
        // Any exception, including a network failure, leaves running false, so the button offers
        // clock in.
        running = try {
            ApiClient.timeEntries(context).any { it.isRunning }
        } catch (_: Exception) {
            false
        }
    }

    // Returns null when permission is missing, when lastLocation has no cached fix, or when the
    // task fails. Callers then send null coordinates.
    suspend fun location(): Pair<Double, Double>? {
        if (!hasLocation) return null
        return try {
            val loc = LocationServices.getFusedLocationProviderClient(context)
                .lastLocation.await()
            loc?.let { it.latitude to it.longitude }
        } catch (_: Exception) {
            null
        }
    }

    // Only reached from the button while busy is false. Setting busy before launching makes a
    // second tap during the call do nothing.
    fun toggle() {
        busy = true
        message = null
        scope.launch {
            // The location is read outside the try, so a missing fix never sends the action down
            // the offline path.
            val pos = location()
            try {
                if (running) {
                    ApiClient.clockOut(context, pos?.first, pos?.second)
                    running = false
                } else {
                    ApiClient.clockIn(context, null, pos?.first, pos?.second, null)
                    running = true
                }
                // Sends any queued offline actions once a live call has succeeded.
                OfflineQueue.flush(context)
            } catch (e: ApiException) {
                // The server refused the call, so running is left unchanged and nothing is queued.
                message = e.message
            } catch (_: Exception) {
                // Án nettengingar: aðgerðin fer í biðröð
                val payload = JSONObject()
                if (pos != null) payload.put("lat", pos.first).put("lng", pos.second)
                // running still holds the value from before the toggle here, so the queued type
                // matches the action attempted. For example, true queues clock_out.
                OfflineQueue.add(
                    context, if (running) "clock_out" else "clock_in", payload,
                )
                // Flipped even though nothing reached the server, so the button reflects the
                // queued action.
                running = !running
                message = context.getString(R.string.offline)
            } finally {
                // Runs on every path, which re-enables the button and removes the spinner.
                busy = false
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(VnBg),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        TrialBanner()
        Spacer(Modifier.height(40.dp))
        Text(
            text = stringResource(R.string.timeclock),
            color = VnText, fontSize = 22.sp, fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(6.dp))
        Text(
            text = if (hasLocation) "GPS virkt"
                   else stringResource(R.string.location_needed),
            color = if (hasLocation) VnGreen else VnAmber,
            fontSize = 12.sp,
        )
        Spacer(Modifier.height(48.dp))

        Box(
            modifier = Modifier
                .size(190.dp)
                .clip(CircleShape)
                .background(
                    if (running) Brush.linearGradient(listOf(VnRed, Color(0xFFB91C1C)))
                    else VnGradient,
                )
                .clickableNoRipple { if (!busy) toggle() },
            contentAlignment = Alignment.Center,
        ) {
            // While busy, the label is replaced by the spinner, so the pending action is not
            // shown.
            if (busy) {
                CircularProgressIndicator(
                    color = Color.White, strokeWidth = 3.dp,
                )
            } else {
                Text(
                    text = stringResource(
                        if (running) R.string.clock_out else R.string.clock_in,
                    ),
                    color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold,
                )
            }
        }

        message?.let {
            Spacer(Modifier.height(28.dp))
            Text(text = it, color = VnAmber, fontSize = 13.sp,
                modifier = Modifier.padding(horizontal = 30.dp))
        }

        // Read directly during composition, so it refreshes only when the screen recomposes, for
        // example after toggle changes busy or message.
        val pending = OfflineQueue.count(context)
        if (pending > 0) {
            Spacer(Modifier.height(20.dp))
            Text(
                text = "📶 $pending bíða sendingar",
                color = VnMuted, fontSize = 12.sp,
            )
        }
    }
}
