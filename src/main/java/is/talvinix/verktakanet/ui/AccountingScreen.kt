/*
 * Builds a scrolling accounting menu of tappable cards grouped under section labels. Each card
 * either calls a navigation callback from the caller or leaves the app through an ACTION_VIEW
 * intent. openReport builds a PDF report address on ApiClient.BASE and appends the stored token as
 * a query parameter. openWeb appends a fragment to ApiClient.WEB_APP. The Context read from
 * LocalContext is captured once and used inside the click lambdas, so the helpers can start
 * activities.
 */
package `is`.talvinix.verktakanet.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.Assessment
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.Percent
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import `is`.talvinix.verktakanet.data.ApiClient
import `is`.talvinix.verktakanet.data.TokenStore

/**
 * Only the VAT and expenses cards navigate inside the app, through the two callbacks; every other
 * card hands a URL to an external viewer.
 */
@Composable
fun AccountingScreen(onOpenVat: () -> Unit, onOpenExpenses: () -> Unit) {
    val context = LocalContext.current
    // The scroll state is remembered so the position survives recomposition; verticalScroll lets
    // the card list extend past the screen height.
    val scroll = rememberScrollState()

    Column(
        Modifier.fillMaxSize().background(VnBg).verticalScroll(scroll),
    ) {
        TrialBanner()

        Text(
            t("Bókhald"),
            color = VnText,
            fontSize = 26.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(start = 20.dp, top = 20.dp, end = 20.dp, bottom = 16.dp),
        )

        // ── Reikningsskil ────────────────────────────────────────────
        SectionLabel(t("Reikningsskil"))
        // The type string becomes a path segment, so "financial" yields
        // BASE/reports/financial/pdf?print=1&token=<encoded token>.
        NavCard(
            Icons.Filled.Assessment, t("Ársreikningar"), t("Rekstur og efnahagur"),
            onClick = { openReport(context, "financial") }
        )
        NavCard(
            Icons.Filled.SwapHoriz, t("Sjóðsstreymi"), t("Peningaflæði"),
            onClick = { openReport(context, "cashflow") }
        )
        NavCard(
            Icons.Filled.MenuBook, t("Höfuðbók"), t("Bókhaldsfærslur"),
            onClick = { openReport(context, "ledger") }
        )
        NavCard(
            Icons.Filled.Percent, t("VSK-uppgjör"), t("Virðisaukaskattur"),
            onClick = onOpenVat
        )

        // ── Kostnaður ────────────────────────────────────────────────
        Spacer(Modifier.height(8.dp))
        SectionLabel(t("Kostnaður"))
        // The argument already includes the leading '#', because openWeb concatenates it directly
        // onto WEB_APP with no separator.
        NavCard(
            Icons.Filled.ReceiptLong, t("Kvittanir"), t("Skanna með myndavél"),
            onClick = { openWeb(context, "#kvittanir") }
        )
        NavCard(
            Icons.Filled.CreditCard, t("Útgjöld"), t("Kostnaður og reikningar"),
            onClick = onOpenExpenses
        )
        NavCard(
            Icons.Filled.Inventory2, t("Lager"), t("Vörur og birgðir"),
            onClick = { openWeb(context, "#lager") }
        )
        NavCard(
            Icons.Filled.LocalShipping, t("Birgjar"), t("Skrá birgja"),
            onClick = { openWeb(context, "#birgjar") }
        )

        // ── Afstemming ───────────────────────────────────────────────
        Spacer(Modifier.height(8.dp))
        SectionLabel(t("Afstemming"))
        NavCard(
            Icons.Filled.AccountBalance, t("Bankaafstemming"), t("Bera saman við bankann"),
            onClick = { openWeb(context, "#bankrecon") }
        )

        Spacer(Modifier.height(30.dp))
    }
}

/**
 * The text is uppercased before display, so callers pass labels in normal case.
 */
@Composable
fun SectionLabel(text: String) = Text(
    text.uppercase(),
    color = VnMuted,
    fontSize = 11.sp,
    fontWeight = FontWeight.ExtraBold,
    letterSpacing = 0.8.sp,
    modifier = Modifier.padding(start = 24.dp, top = 14.dp, bottom = 8.dp),
)

/**
 * The modifier order shapes the card. The outer padding spaces the cards apart, clip rounds the
 * background and the click area, and the last padding insets the content. The tint parameter
 * colours only the leading icon.
 */
@Composable
fun NavCard(
    icon: ImageVector,
    title: String,
    subtitle: String,
    tint: androidx.compose.ui.graphics.Color = VnCyan,
    onClick: () -> Unit,
) = Row(
    Modifier
        .fillMaxWidth()
        .padding(horizontal = 20.dp, vertical = 4.dp)
        .clip(androidx.compose.foundation.shape.RoundedCornerShape(14.dp))
        .background(VnSurface)
        .clickableNoRipple(onClick)
        .padding(16.dp),
    verticalAlignment = Alignment.CenterVertically,
) {
    // A null contentDescription gives the icon no accessibility label, so screen readers rely on
    // the title text.
    Icon(icon, null, Modifier.size(22.dp), tint = tint)
    Spacer(Modifier.width(14.dp))
    // weight(1f) gives the text column all remaining width, which keeps the chevron pinned to the
    // right edge.
    Column(Modifier.weight(1f)) {
        Text(title, color = VnText, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        Text(subtitle, color = VnMuted, fontSize = 12.sp)
    }
    Icon(Icons.Filled.ChevronRight, null, Modifier.size(18.dp), tint = VnMuted)
}

fun openReport(ctx: android.content.Context, type: String) {
    // With no stored token the function returns without launching anything, so the tap has no
    // visible effect.
    val tok = TokenStore.token(ctx) ?: return
    // URLEncoder applies form encoding, so characters such as '&' or '=' in the token cannot split
    // or alter the query string.
    val u = "${ApiClient.BASE}/reports/$type/pdf?print=1&token=${
        java.net.URLEncoder.encode(tok, "UTF-8")
    }"
    // If no installed app handles ACTION_VIEW for this URL, startActivity throws
    // ActivityNotFoundException, and nothing here catches it.
    ctx.startActivity(android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(u)))
}

/**
 * Unlike openReport, no token is read or appended, so this call opens the web app section whatever
 * the stored login state.
 */
fun openWeb(ctx: android.content.Context, hash: String) {
    ctx.startActivity(
        android.content.Intent(
            android.content.Intent.ACTION_VIEW,
            android.net.Uri.parse("${ApiClient.WEB_APP}$hash"),
        )
    )
}
