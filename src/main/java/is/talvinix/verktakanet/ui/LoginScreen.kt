/*
 * Signs the user in either with email and password through ApiClient.login or through
 * AudkenniSheet, then calls onLoggedIn. Local state holds the two fields, a busy flag that blocks
 * repeat taps and swaps the button text, an error text, and eid, which shows the sheet. Password
 * sign-in maps a 401 to the login error and every other failure to the generic error. The sheet
 * path stores only a token, so on success this screen fetches the user's name and saves it with
 * the token before handing over.
 */
package `is`.talvinix.verktakanet.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import `is`.talvinix.verktakanet.R
import `is`.talvinix.verktakanet.data.ApiClient
import `is`.talvinix.verktakanet.data.ApiException
import `is`.talvinix.verktakanet.data.TokenStore
import kotlinx.coroutines.launch

/** Innskráning: netfang og lykilorð, eða rafræn skilríki. */
@Composable
fun LoginScreen(onLoggedIn: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var eid by remember { mutableStateOf(false) }

    Column(
        Modifier.fillMaxSize().background(VnBg).systemBarsPadding().verticalScroll(rememberScrollState())
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.height(40.dp))
        Image(painterResource(R.drawable.vn_logo), null, Modifier.size(72.dp).clip(RoundedCornerShape(18.dp)))
        Spacer(Modifier.height(16.dp))
        Text(stringResource(R.string.app_name), color = VnText, fontSize = 26.sp, fontWeight = FontWeight.Bold)
        Text(stringResource(R.string.login_title), color = VnMuted, fontSize = 14.sp)
        Spacer(Modifier.height(28.dp))
        OutlinedTextField(
            value = email, onValueChange = { email = it }, modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.email)) }, singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email), colors = vnFieldColors(),
        )
        Spacer(Modifier.height(12.dp))
        OutlinedTextField(
            value = password, onValueChange = { password = it }, modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.password)) }, singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password), colors = vnFieldColors(),
        )
        // The spacer and error line appear only while error is non-null. Each new attempt clears
        // it before starting.
        error?.let { Spacer(Modifier.height(12.dp)); Text(it, color = VnRed, fontSize = 13.sp) }
        Spacer(Modifier.height(20.dp))
        Box(
            Modifier.fillMaxWidth().background(VnGradient, RoundedCornerShape(12.dp))
                .clickableNoRipple {
                    // The box stays clickable while a request runs, so this check stops a quick
                    // second tap from starting another login.
                    if (busy) return@clickableNoRipple
                    busy = true; error = null
                    scope.launch {
                        // A 401 means wrong credentials; any other failure gets the generic text.
                        try {
                            // Only the email is trimmed; the password is passed unchanged.
                            // onLoggedIn runs only if login returns without throwing.
                            ApiClient.login(ctx, email.trim(), password)
                            onLoggedIn()
                        } catch (e: ApiException) {
                            error = ctx.getString(if (e.code == 401) R.string.error_login else R.string.error_generic)
                        } catch (e: Exception) {
                            error = ctx.getString(R.string.error_generic)
                        } finally {
                            // Reset whether login succeeded or failed, so a failed attempt can be
                            // retried.
                            busy = false
                        }
                    }
                }
                .padding(vertical = 15.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(stringResource(if (busy) R.string.loading else R.string.login),
                color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(12.dp))
        // This box only sets eid. The sheet shown below runs the electronic ID flow itself.
        Box(
            Modifier.fillMaxWidth().background(VnSurface2, RoundedCornerShape(12.dp))
                .clickableNoRipple { eid = true }.padding(vertical = 15.dp),
            contentAlignment = Alignment.Center,
        ) { Text(stringResource(R.string.login_eid), color = VnText, fontSize = 15.sp, fontWeight = FontWeight.SemiBold) }
    }

    // The sheet sits outside the column and exists only while eid is true. Both of its callbacks
    // set eid back to false.
    if (eid) {
        AudkenniSheet(onDismiss = { eid = false }, onLoggedIn = {
            eid = false
            // The sheet stores the token alone; the user's name comes from /auth/me.
            scope.launch {
                try {
                    // If no token was stored, nothing is saved. A failing me() call is swallowed,
                    // so sign-in still completes, only without a stored name.
                    TokenStore.token(ctx)?.let { TokenStore.save(ctx, it, ApiClient.me(ctx).name) }
                } catch (_: Exception) {
                }
                // Placed after the try, so it runs whether or not the name was saved.
                onLoggedIn()
            }
        })
    }
}
