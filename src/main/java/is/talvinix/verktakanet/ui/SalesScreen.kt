/*
 * Builds a vertically scrolling menu with two labelled groups of navigation cards. Four cards call
 * lambdas passed in by the caller, so routing stays outside this screen. The other two pass the
 * current Android context and a fragment string to openWeb. The only state kept here is the
 * remembered scroll position.
 */
package `is`.talvinix.verktakanet.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Autorenew
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.HelpOutline
import androidx.compose.material.icons.filled.HistoryEdu
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.RequestQuote
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun SalesScreen(
    onInvoices: () -> Unit,
    onQuotes: () -> Unit,
    onClients: () -> Unit,
    onTickets: () -> Unit,
) {
    // Read once here because composition locals can only be read in composable scope, not inside
    // the plain onClick lambdas below, which capture this value.
    val context = LocalContext.current
    // The background sits before verticalScroll, so it fills the full viewport.
    // rememberScrollState keeps the scroll offset across recompositions.
    Column(
        Modifier.fillMaxSize().background(VnBg).verticalScroll(rememberScrollState())
    ) {
        // Sits inside the scrolling column, so it scrolls away with the cards rather than staying
        // pinned.
        TrialBanner()
        Text(
            text = t("Sala"),
            color = VnText,
            fontSize = 26.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(start = 20.dp, end = 20.dp, top = 20.dp, bottom = 16.dp),
        )

        SectionLabel(t("Sala"))
        NavCard(Icons.Default.Description, t("Reikningar"), t("Sölureikningar og greiðslur"), onClick = onInvoices)
        NavCard(Icons.Default.RequestQuote, t("Tilboð"), t("Tilboð til viðskiptavina"), onClick = onQuotes)
        // Recurring invoices and service agreements open the matching page
        // in the web app.
        NavCard(Icons.Default.Autorenew, t("Endurteknir"), t("Áskriftir og reglubundnir"),
            onClick = { openWeb(context, "#endurteknir") })
        // Uses the same pattern as the card above; only the fragment string passed to openWeb
        // differs.
        NavCard(Icons.Default.HistoryEdu, t("Þjónustusamningar"), t("Langtímasamningar"),
            onClick = { openWeb(context, "#samningar") })

        // An 8 dp gap separates the sales group from the clients group.
        Spacer(Modifier.height(8.dp))
        SectionLabel(t("Viðskiptavinir"))
        NavCard(Icons.Default.People, t("Viðskiptavinir"), t("Skrá og upplýsingar"), onClick = onClients)
        NavCard(Icons.Default.HelpOutline, t("Þjónustubeiðnir"), t("Beiðnir og úrlausnir"), onClick = onTickets)

        // Leaves 30 dp of empty space below the last card when the list is scrolled to its end.
        Spacer(Modifier.height(30.dp))
    }
}
