/*
 * Shows a modal bottom sheet that collects a number and a sign-in method, then runs the sign-in
 * through ApiClient in a coroutine tied to this composition. Six remembered state values drive the
 * UI: the input, the chosen method, a waiting flag that swaps the form for a spinner, a status
 * message, an error text and the running Job. The action button sets waiting, calls eidStart, then
 * repeatedly calls eidPoll with the returned session id. On a token it saves it with TokenStore
 * and calls onLoggedIn, and every ending path clears waiting so the form comes back.
 */
package `is`.talvinix.verktakanet.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import `is`.talvinix.verktakanet.data.ApiClient
import `is`.talvinix.verktakanet.data.TokenStore
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Rafræn skilríki sign-in: starts an authentication session for the entered
 * number and polls its status every two seconds until it completes, fails or times out.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AudkenniSheet(onDismiss: () -> Unit, onLoggedIn: () -> Unit) {
    val ctx = LocalContext.current
    // Compose cancels this scope when the sheet leaves composition, so a poll still running then
    // ends with it.
    val scope = rememberCoroutineScope()
    var kennitala by remember { mutableStateOf("") }
    // Only "sim" or "app" are ever set, by the two toggle boxes below, and the value goes
    // unchanged to eidStart.
    var method by remember { mutableStateOf("sim") }
    // While true the form and its button are hidden, so a second tap cannot start a second session
    // during a wait.
    var waiting by remember { mutableStateOf(false) }
    // Shown under the spinner; null falls back to the default waiting text, and non-blank
    // "message" fields from polls replace it.
    var message by remember { mutableStateOf<String?>(null) }
    // Cleared at each new attempt and shown in red above the button once the form returns.
    var error by remember { mutableStateOf<String?>(null) }
    // The running start-and-poll, so that "Hætta við" can stop it.
    var polling by remember { mutableStateOf<Job?>(null) }

    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = VnSurface) {
        Column(
            Modifier.padding(horizontal = 24.dp, vertical = 0.dp).padding(bottom = 34.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text("🛡", fontSize = 34.sp)
            Spacer(Modifier.height(8.dp))
            Text("Rafræn skilríki", color = VnText, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(18.dp))

            if (waiting) {
                CircularProgressIndicator(color = VnCyan)
                Spacer(Modifier.height(14.dp))
                Text(message ?: "Bíð…", color = VnMuted, fontSize = 13.sp)
                Spacer(Modifier.height(18.dp))
                // Cancelling the Job raises CancellationException at the next suspension point,
                // which the catch rethrows, so no error is set there; waiting is reset here
                // because none of the coroutine's own exit paths run.
                TextButton(onClick = { polling?.cancel(); waiting = false }) { Text("Hætta við", color = VnMuted) }
            } else {
                OutlinedTextField(
                    value = kennitala,
                    onValueChange = { kennitala = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Kennitala") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    colors = vnFieldColors(),
                )
                Spacer(Modifier.height(12.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    // Each pair maps a method value to its label, and a box is highlighted when
                    // its value equals method, so one of the two is always selected.
                    for ((m, label) in listOf("sim" to "Símaskilríki", "app" to "Auðkennisappið")) {
                        val sel = method == m
                        Box(
                            Modifier
                                .weight(1f)
                                .background(
                                    if (sel) VnPurple else VnSurface2,
                                    RoundedCornerShape(10.dp)
                                )
                                .clickableNoRipple { method = m }
                                .padding(vertical = 12.dp),
                            contentAlignment = Alignment.Center,
                        ) { Text(label, color = if (sel) Color.White else VnMuted, fontSize = 13.sp) }
                    }
                }

                error?.let { Spacer(Modifier.height(12.dp)); Text(it, color = VnRed, fontSize = 13.sp) }
                Spacer(Modifier.height(18.dp))

                Box(
                    Modifier
                        .fillMaxWidth()
                        .background(VnGradient, RoundedCornerShape(12.dp))
                        .clickableNoRipple {
                            // Non-digits are dropped before the length check, e.g. "12-34567"
                            // becomes "1234567" and passes.
                            val kt = kennitala.filter { it.isDigit() }
                            // Fewer than 7 digits does nothing at all: no request is made and no
                            // error is shown.
                            if (kt.length < 7) return@clickableNoRipple
                            waiting = true; error = null; message = "Staðfestu í símanum…"
                            // Keeping the Job in state is what lets the cancel button stop this
                            // coroutine.
                            polling = scope.launch {
                                // Any exception from starting or polling ends the wait and shows
                                // its message, or "Villa" if it has none; a cancel ends it quietly.
                                try {
                                    val session = ApiClient.eidStart(ctx, kt, method)
                                    // A blank session id ends the attempt at once with an error,
                                    // without any polling.
                                    if (session.isBlank()) { error = "Gat ekki hafið auðkenningu"; waiting = false; return@launch }
                                    repeat(60) { // poll up to ~2 min
                                        // The delay comes before each poll, so the first status
                                        // check happens about 2 s after the start call; it is also
                                        // where a cancel takes effect.
                                        delay(2000)
                                        val r = ApiClient.eidPoll(ctx, session)
                                        // optString gives "" for a missing status, which falls
                                        // through to the else branch and simply keeps polling.
                                        when (r.optString("status")) {
                                            "completed", "ok" -> {
                                                // without a token, keep polling
                                                val tok = r.optString("token")
                                                if (tok.isNotBlank()) {
                                                    TokenStore.save(ctx, tok)
                                                    waiting = false; onLoggedIn(); return@launch
                                                }
                                            }
                                            "failed" -> { error = r.optString("error", "Auðkenning mistókst"); waiting = false; return@launch }
                                            else -> r.optString("message").takeIf { it.isNotBlank() }?.let { message = it }
                                        }
                                    }
                                    // Reached only when all 60 rounds pass without a stored token
                                    // or a "failed" status, about 120 s of delays plus request
                                    // time.
                                    error = "Auðkenning rann út á tíma"; waiting = false
                                } catch (e: CancellationException) { throw e }
                                  catch (e: Exception) { error = e.message ?: "Villa"; waiting = false }
                            }
                        }
                        .padding(vertical = 15.dp),
                    contentAlignment = Alignment.Center,
                ) { Text("Auðkenna", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold) }
            }
        }
    }
}
