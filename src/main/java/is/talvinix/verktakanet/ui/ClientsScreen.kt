/*
 * Lists the clients from the API and lets the user add one through an inline form. The list loads
 * once when the screen enters composition. Saving posts the form and appends the server's reply to
 * the local list instead of reloading it. A server refusal (ApiException) keeps the form open and
 * shows its message. Any other failure is treated as no connection: the entry is queued in
 * OfflineQueue and the form closes.
 */
package `is`.talvinix.verktakanet.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import `is`.talvinix.verktakanet.R
import `is`.talvinix.verktakanet.data.ApiClient
import `is`.talvinix.verktakanet.data.ApiException
import `is`.talvinix.verktakanet.data.Client
import `is`.talvinix.verktakanet.data.OfflineQueue
import kotlinx.coroutines.launch
import org.json.JSONObject

/** Viðskiptavinir: listi og skráning nýs viðskiptavinar. */
@Composable
fun ClientsScreen() {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    var clients by remember { mutableStateOf<List<Client>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var message by remember { mutableStateOf<String?>(null) }
    var form by remember { mutableStateOf(false) }
    var name by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    // Runs once while the screen stays in composition. Because loading turns false in finally, the
    // loading text also disappears after a failed load.
    LaunchedEffect(Unit) {
        try { clients = ApiClient.clients(ctx) }
        catch (e: Exception) { message = e.message ?: ctx.getString(R.string.error_generic) }
        finally { loading = false }
    }

    fun save() {
        // Clears the previous text first so an old error does not stay beside the new result.
        message = null
        scope.launch {
            try {
                // The created client returned by createClient is appended at the end. It is not
                // checked against existing rows, so saving the same data twice shows two rows.
                clients = clients + ApiClient.createClient(ctx, name, email, phone)
                form = false
            } catch (e: ApiException) {
                message = e.message
            } catch (_: Exception) {
                // Án nettengingar: viðskiptavinurinn fer í biðröð
                OfflineQueue.add(ctx, "client", JSONObject().put("name", name).put("email", email).put("phone", phone))
                form = false
                // The queued client is not added to the visible list. Only the offline notice
                // tells the user that it waits to be sent.
                message = ctx.getString(R.string.offline)
            }
        }
    }

    ScreenFrame(stringResource(R.string.clients)) {
        Column(Modifier.padding(horizontal = 20.dp)) {
            if (form) {
                OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), singleLine = true,
                    label = { Text(stringResource(R.string.name)) }, colors = vnFieldColors())
                OutlinedTextField(email, { email = it }, Modifier.fillMaxWidth(), singleLine = true,
                    label = { Text(stringResource(R.string.email)) }, colors = vnFieldColors())
                OutlinedTextField(phone, { phone = it }, Modifier.fillMaxWidth(), singleLine = true,
                    label = { Text(stringResource(R.string.phone)) }, colors = vnFieldColors())
                Row {
                    TextButton(onClick = { save() }) { Text(stringResource(R.string.save), color = VnCyan) }
                    TextButton(onClick = { form = false }) { Text(stringResource(R.string.cancel), color = VnMuted) }
                }
            } else {
                // Opening the form empties all three fields, so each new client starts blank even
                // after a cancelled or queued one.
                TextButton(onClick = { name = ""; email = ""; phone = ""; form = true }) {
                    Text("+ " + stringResource(R.string.new_client), color = VnCyan)
                }
            }
            // message holds load errors, save errors and the offline notice alike, and one line
            // shows whichever was set last.
            message?.let { Text(it, color = VnAmber, fontSize = 13.sp, modifier = Modifier.padding(vertical = 6.dp)) }
            if (loading) Text(stringResource(R.string.loading), color = VnMuted, fontSize = 13.sp)
        }
        LazyColumn(contentPadding = PaddingValues(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 20.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The second line shows the email when present, else the phone.
            items(clients) { c -> RowCard(c.name, c.email ?: c.phone) }
        }
    }
}
