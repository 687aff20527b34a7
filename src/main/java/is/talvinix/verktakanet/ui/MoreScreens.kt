/*
 * Lays out a set of screens from two shared pieces: ScreenFrame, which stacks TrialBanner and a
 * title above a screen's content, and RowCard, a rounded row with text on the left and an optional
 * value and tag on the right. Each of the five list screens keeps its own remembered list state,
 * which starts empty. One fetch from ApiClient runs when the screen enters composition, and the
 * State holder (not a copy of the list) is passed to a content builder for the LazyColumn.
 * VatScreen shows a spinner until its report arrives, then draws amount rows through vatRow.
 * MoreScreen is a scrolling column whose entries either pass a route string to onNavigate or call
 * openWeb or openReport with the context.
 */
package `is`.talvinix.verktakanet.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Article
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Checklist
import androidx.compose.material.icons.filled.CreateNewFolder
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.HowToReg
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.Newspaper
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Percent
import androidx.compose.material.icons.filled.PieChart
import androidx.compose.material.icons.filled.TrendingUp
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import `is`.talvinix.verktakanet.R
import `is`.talvinix.verktakanet.data.ApiClient
import `is`.talvinix.verktakanet.data.Employee
import `is`.talvinix.verktakanet.data.Expense
import `is`.talvinix.verktakanet.data.Project
import `is`.talvinix.verktakanet.data.Quote
import `is`.talvinix.verktakanet.data.Ticket
import `is`.talvinix.verktakanet.data.TokenStore
import `is`.talvinix.verktakanet.data.VatReport

/**
 * Fleiri skjáir: Verkefni, Tilboð, Kostnaður, Starfsmenn, Beiðnir, VSK og Meira.
 * Listaskjáirnir eru einfaldir listar.
 */

@Composable
internal fun RowCard(
    title: String,
    subtitle: String? = null,
    value: String? = null,
    valueColor: Color = VnText,
    tag: String? = null,
    tagColor: Color = VnMuted
) {
    // Clip comes before background so the surface colour takes the 12.dp rounded corners. Padding
    // comes after background so the 14.dp inset lies inside the coloured area.
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(VnSurface).padding(14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1f makes this column take all width left after the right-hand column is measured,
        // so long titles wrap here rather than pushing the value off screen.
        Column(Modifier.weight(1f)) {
            Text(title, color = VnText, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            if (subtitle != null) {
                Spacer(Modifier.height(3.dp))
                // The subtitle is capped at two lines, so a long description cannot grow the card
                // without limit.
                Text(subtitle, color = VnMuted, fontSize = 12.sp, maxLines = 2)
            }
        }
        // The value and the tag are each optional. When both are null this column is empty and the
        // text column fills the row.
        Column(horizontalAlignment = Alignment.End) {
            if (value != null) {
                Text(value, color = valueColor, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
            if (tag != null) {
                Text(tag, color = tagColor, fontSize = 11.sp)
            }
        }
    }
}

@Composable
internal fun ScreenFrame(title: String, content: @Composable () -> Unit) {
    // The banner is drawn first on every framed screen, so it always sits above the title.
    Column(Modifier.fillMaxSize().background(VnBg)) {
        TrialBanner()
        Text(title, fontWeight = FontWeight.Bold, fontSize = 22.sp, color = VnText,
            modifier = Modifier.padding(start = 20.dp, top = 20.dp, end = 20.dp, bottom = 10.dp))
        // The content gets no padding from the frame. Each caller supplies its own 20.dp sides to
        // line up with the title's 20.dp start and end.
        content()
    }
}

@Composable
fun ProjectsScreen() {
    val ctx = LocalContext.current
    // The remembered state survives recomposition. Because it starts empty, the list draws no rows
    // until the fetch completes.
    val items = remember { mutableStateOf<List<Project>>(emptyList()) }
    // Keyed on Unit, the effect runs once each time the screen enters composition. Leaving and
    // returning fetches again, and each result replaces the whole list.
    LaunchedEffect(Unit) { items.value = ApiClient.projects(ctx) }
    ScreenFrame(stringResource(R.string.projects)) {
        // Top padding is 0 because the title above already ends with 10.dp of bottom padding.
        LazyColumn(contentPadding = PaddingValues(start = 20.dp, top = 0.dp, end = 20.dp, bottom = 20.dp), verticalArrangement = Arrangement.spacedBy(8.dp),
            content = ProjectsLazyListContent(items))
    }
}

@Composable
fun QuotesScreen() {
    val ctx = LocalContext.current
    val items = remember { mutableStateOf<List<Quote>>(emptyList()) }
    // Same fetch-once pattern as ProjectsScreen, with a different ApiClient call and content
    // builder.
    LaunchedEffect(Unit) { items.value = ApiClient.quotes(ctx) }
    ScreenFrame(stringResource(R.string.quotes)) {
        LazyColumn(contentPadding = PaddingValues(start = 20.dp, top = 0.dp, end = 20.dp, bottom = 20.dp), verticalArrangement = Arrangement.spacedBy(8.dp),
            content = QuotesListContent(items))
    }
}

@Composable
fun ExpensesScreen() {
    val ctx = LocalContext.current
    val items = remember { mutableStateOf<List<Expense>>(emptyList()) }
    // Same pattern again. Only the data type, the fetch call and the builder differ between these
    // screens.
    LaunchedEffect(Unit) { items.value = ApiClient.expenses(ctx) }
    ScreenFrame(stringResource(R.string.expenses)) {
        LazyColumn(contentPadding = PaddingValues(start = 20.dp, top = 0.dp, end = 20.dp, bottom = 20.dp), verticalArrangement = Arrangement.spacedBy(8.dp),
            content = ExpensesLazyListContent(items))
    }
}

@Composable
fun EmployeesScreen() {
    val ctx = LocalContext.current
    val items = remember { mutableStateOf<List<Employee>>(emptyList()) }
    LaunchedEffect(Unit) { items.value = ApiClient.employees(ctx) }
    ScreenFrame(stringResource(R.string.employees)) {
        LazyColumn(contentPadding = PaddingValues(start = 20.dp, top = 0.dp, end = 20.dp, bottom = 20.dp), verticalArrangement = Arrangement.spacedBy(8.dp),
            content = EmployeesLazyListContent(items))
    }
}

@Composable
fun TicketsScreen() {
    val ctx = LocalContext.current
    val items = remember { mutableStateOf<List<Ticket>>(emptyList()) }
    LaunchedEffect(Unit) { items.value = ApiClient.tickets(ctx) }
    ScreenFrame(stringResource(R.string.tickets)) {
        LazyColumn(contentPadding = PaddingValues(start = 20.dp, top = 0.dp, end = 20.dp, bottom = 20.dp), verticalArrangement = Arrangement.spacedBy(8.dp),
            content = TicketsListContent(items))
    }
}

/**
 * VSK-uppgjör fyrir tímabil.
 */
@Composable
fun VatScreen() {
    val ctx = LocalContext.current
    // The report starts as a default VatReport(), so its fields can be read before the fetch
    // returns, though the loading branch hides them.
    var report by remember { mutableStateOf(VatReport()) }
    var loading by remember { mutableStateOf(true) }
    // The report is assigned before loading is cleared. The first frame without the spinner
    // therefore already shows the fetched figures, not the defaults.
    LaunchedEffect(Unit) { report = ApiClient.vatReport(ctx); loading = false }

    ScreenFrame(stringResource(R.string.vat)) {
        Column(Modifier.padding(start = 20.dp, top = 0.dp, end = 20.dp, bottom = 20.dp)) {
            if (loading) CircularProgressIndicator(Modifier.size(20.dp), color = VnCyan, strokeWidth = 2.dp)
            else {
                // The period line is drawn only when periodFrom is present, and it adds its own
                // 14.dp gap before the amounts.
                if (report.periodFrom != null) {
                    Text("${report.periodFrom} – ${report.periodTo}", color = VnMuted, fontSize = 12.sp)
                    Spacer(Modifier.height(14.dp))
                }
                vatRow(stringResource(R.string.net_sales), report.netSales, VnText)
                vatRow(stringResource(R.string.output_vat), report.outputVat, VnRed)
                vatRow(stringResource(R.string.input_vat), report.inputVat, VnGreen)
                Divider(Modifier.padding(vertical = 10.dp), color = VnBorder)
                // The sign of netVat picks the label and the colour, while abs shows only the
                // size. For example, 12000 gives to_pay in red with 12000, −5000 gives credit in
                // green with 5000, and exactly 0 counts as to pay.
                vatRow(stringResource(if (report.netVat >= 0) R.string.to_pay else R.string.credit),
                    kotlin.math.abs(report.netVat),
                    if (report.netVat >= 0) VnRed else VnGreen, bold = true)
                Spacer(Modifier.height(20.dp))
                Text(stringResource(R.string.vat_note), color = VnMuted, fontSize = 12.sp)
            }
        }
    }
}

@Composable
private fun vatRow(label: String, value: Double, color: Color, bold: Boolean = false) {
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
        Text(label, Modifier.weight(1f), color = VnText, fontSize = if (bold) 15.sp else 14.sp,
            fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal)
        Text(kr(value), color = color, fontSize = if (bold) 17.sp else 15.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Meira-skjár: prófíll, flýtileiðir, skýrslur, tungumál og útskráning.
 */
@Composable
fun MoreScreen(onLogout: () -> Unit, onNavigate: (String) -> Unit) {
    // The context is read once here and reused for TokenStore lookups and for every openWeb and
    // openReport call below.
    val ctx = LocalContext.current
    // The whole screen is one column made scrollable by verticalScroll rather than a lazy list, so
    // every entry is composed at once.
    Column(
        Modifier.fillMaxSize().background(VnBg).verticalScroll(rememberScrollState())
    ) {
        TrialBanner()
        // Prófíll
        Column(Modifier.fillMaxWidth().padding(top = 20.dp, bottom = 18.dp),
            horizontalAlignment = Alignment.CenterHorizontally) {
            Box(
                Modifier.size(84.dp).clip(CircleShape).background(VnGradient),
                contentAlignment = Alignment.Center
            ) {
                // The avatar letter is the first character of the stored name, upper-cased: "anna"
                // shows "A". A null or empty name falls back to "V".
                val n = TokenStore.userName(ctx)
                Text((n?.firstOrNull()?.toString() ?: "V").uppercase(), color = Color.White,
                    fontSize = 34.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.height(10.dp))
            // The name is read from TokenStore a second time here rather than reusing n. A missing
            // name shows "VerktakaNet".
            Text(TokenStore.userName(ctx) ?: "VerktakaNet", color = VnText,
                fontSize = 19.sp, fontWeight = FontWeight.Bold)
        }

        SectionLabel(t("Verk"))
        // Entries that call onNavigate pass a route string that the caller must handle. The others
        // hand ctx and a string key to openWeb or openReport.
        NavCard(Icons.Filled.FolderOpen, t("Verkefni"), t("Öll verkefni")) { onNavigate("projects") }
        NavCard(Icons.Filled.TrendingUp, t("Verkbókhald"), t("Framlegð á hvert verk")) { openWeb(ctx, "#verkbokhald") }
        NavCard(Icons.Filled.PieChart, t("Arðsemi"), t("Hagnaður per verk")) { openReport(ctx, "profitability") }
        NavCard(Icons.Filled.CalendarMonth, t("Tímalína"), t("Áætlun verkefna")) { openWeb(ctx, "#timalina") }
        NavCard(Icons.Filled.CreateNewFolder, t("Aukaverk"), t("Viðbótarvinna")) { openWeb(ctx, "#aukaverk") }
        NavCard(Icons.Filled.Checklist, t("Verkskoðanir"), t("Úttektir og eftirlit")) { openWeb(ctx, "#verkskodanir") }
        NavCard(Icons.Filled.LocationOn, t("Verkstaðir (GPS)"), t("Staðsetningar fyrir stimplun"), VnRed) { openWeb(ctx, "#verkstadir") }
        // This entry and the Tilkynningar entry in the Kerfi section both navigate to the same
        // "reminders" route.
        NavCard(Icons.Filled.NotificationsActive, t("Sjálfvirkar áminningar"), t("Minna á stimplun við komu"), VnGreen) { onNavigate("reminders") }

        Spacer(Modifier.height(8.dp))
        SectionLabel(t("Fólk"))
        NavCard(Icons.Filled.Groups, t("Starfsmenn"), t("Skrá starfsmanna")) { onNavigate("employees") }
        NavCard(Icons.Filled.Payments, t("Laun"), t("Launakeyrslur og seðlar")) { openWeb(ctx, "#laun") }
        NavCard(Icons.Filled.Business, t("Deildir"), t("Skipulag fyrirtækis")) { openWeb(ctx, "#deildir") }
        NavCard(Icons.Filled.HowToReg, t("Undirverktakar"), t("Aðkeypt vinna")) { openWeb(ctx, "#undirverktakar") }

        Spacer(Modifier.height(8.dp))
        SectionLabel(t("Skýrslur (PDF)"))
        NavCard(Icons.Filled.Article, t("Fjárhagsyfirlit"), t("Rekstur og efnahagur"), VnGreen) { openReport(ctx, "financial") }
        // Unlike its neighbours in the PDF section, the VAT entry navigates to the in-app "vat"
        // route instead of calling openReport.
        NavCard(Icons.Filled.Percent, t("VSK-uppgjör"), t("Virðisaukaskattur"), VnGreen) { onNavigate("vat") }
        NavCard(Icons.Filled.Payments, t("Launaskýrsla"), t("Laun og staðgreiðsla"), VnGreen) { openReport(ctx, "payroll") }

        Spacer(Modifier.height(8.dp))
        SectionLabel(t("Kerfi"))
        NavCard(Icons.Filled.Notifications, t("Tilkynningar"), t("Áminningar um reikninga og VSK"), VnAmber) { onNavigate("reminders") }
        NavCard(Icons.Filled.Newspaper, t("Fréttir"), t("Nýjungar í VerktakaNet")) { openWeb(ctx, "#frettir") }

        // Tungumálaval
        Row(
            Modifier.padding(start = 20.dp, top = 14.dp, end = 20.dp, bottom = 4.dp).fillMaxWidth()
                .clip(RoundedCornerShape(14.dp)).background(VnSurface).padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon has a null content description, so only the text beside it labels this row
            // for accessibility.
            Icon(Icons.Filled.Language, null, Modifier.size(22.dp), tint = VnCyan)
            Spacer(Modifier.width(14.dp))
            Text(t("Tungumál"), Modifier.weight(1f), color = VnText, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            // LanguagePicker sits after a weighted text, so it is pushed to the row's right edge.
            LanguagePicker()
        }

        // This screen clears nothing itself on logout. It only invokes the onLogout callback it
        // was given.
        TextButton(onClick = onLogout, modifier = Modifier.fillMaxWidth().padding(20.dp)) {
            Icon(Icons.Filled.Logout, null, tint = VnRed)
            Spacer(Modifier.width(6.dp))
            Text(t("Útskrá"), color = VnRed, fontWeight = FontWeight.SemiBold)
        }

        // The version comes from a string resource and is joined to the product name with a middle
        // dot. The 30.dp bottom padding keeps it clear of the scroll end.
        Text("VerktakaNet · ${stringResource(R.string.app_version)}", color = VnMuted, fontSize = 11.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth().padding(bottom = 30.dp))
    }
}
