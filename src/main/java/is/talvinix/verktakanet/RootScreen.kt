/*
 * Chooses between the sign-in screen and the signed-in shell, and inside the shell routes between
 * five bottom tabs and nine hub screens. Two saveable values drive the shell: tab holds the
 * selected tab index, and screen holds the key of an open hub screen or null. A non-null screen
 * takes precedence over the tab. Tab children only set screen through callbacks, while the bar and
 * the back handler clear it. Logout clears the session through ApiClient, resets tab to 0 and
 * flips loggedIn, so the function recomposes onto the sign-in branch.
 */
package `is`.talvinix.verktakanet

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import `is`.talvinix.verktakanet.data.ApiClient
import `is`.talvinix.verktakanet.ui.AccountingScreen
import `is`.talvinix.verktakanet.ui.ClientsScreen
import `is`.talvinix.verktakanet.ui.DashboardScreen
import `is`.talvinix.verktakanet.ui.EmployeesScreen
import `is`.talvinix.verktakanet.ui.ExpensesScreen
import `is`.talvinix.verktakanet.ui.InvoicesScreen
import `is`.talvinix.verktakanet.ui.LoginScreen
import `is`.talvinix.verktakanet.ui.MoreScreen
import `is`.talvinix.verktakanet.ui.ProjectsScreen
import `is`.talvinix.verktakanet.ui.QuotesScreen
import `is`.talvinix.verktakanet.ui.RemindersScreen
import `is`.talvinix.verktakanet.ui.SalesScreen
import `is`.talvinix.verktakanet.ui.TicketsScreen
import `is`.talvinix.verktakanet.ui.TimeClockScreen
import `is`.talvinix.verktakanet.ui.VatScreen
import `is`.talvinix.verktakanet.ui.VnBg
import `is`.talvinix.verktakanet.ui.VnCyan
import `is`.talvinix.verktakanet.ui.VnMuted
import `is`.talvinix.verktakanet.ui.VnSurface
import `is`.talvinix.verktakanet.ui.VnSurface2
import `is`.talvinix.verktakanet.ui.t

/**
 * The app's navigation: the sign-in screen without a stored token, else five bottom tabs. A hub
 * card opens its screen over the tab; the system back returns to the tab.
 */
@Composable
fun RootScreen() {
    val ctx = LocalContext.current
    // Read from ApiClient once and kept with remember, not rememberSaveable. After that, only the
    // LoginScreen callback and logout change it, so it is read again only when the composition
    // itself is recreated.
    var loggedIn by remember { mutableStateOf(ApiClient.isLoggedIn(ctx)) }
    if (!loggedIn) {
        LoginScreen(onLoggedIn = { loggedIn = true })
        // The early return keeps tab and screen out of the composition while signed out, so they
        // start again at 0 and null after each sign-in.
        return
    }
    var tab by rememberSaveable { mutableStateOf(0) }
    var screen by rememberSaveable { mutableStateOf<String?>(null) }
    // Back is intercepted only while a hub screen is open. With screen null, the system handles
    // back itself.
    BackHandler(enabled = screen != null) { screen = null }

    // The list index is the tab value used in the when below: 0 is the dashboard, 1 the time
    // clock, 2 sales, 3 accounting and 4 the More tab.
    val tabs = listOf(
        t("Yfirlit") to Icons.Filled.Home,
        t("Tímar") to Icons.Filled.Schedule,
        t("Sala") to Icons.Filled.ShoppingCart,
        t("Bókhald") to Icons.Filled.AccountBalance,
        t("Meira") to Icons.Filled.Menu,
    )
    Scaffold(
        containerColor = VnBg,
        bottomBar = {
            NavigationBar(containerColor = VnSurface) {
                // A tab shows as selected only when no hub screen covers it. Tapping any tab,
                // including the current one, closes an open hub screen.
                tabs.forEachIndexed { i, (label, icon) ->
                    NavigationBarItem(
                        selected = tab == i && screen == null,
                        onClick = { tab = i; screen = null },
                        icon = { Icon(icon, null) },
                        label = { Text(label) },
                        colors = NavigationBarItemDefaults.colors(
                            selectedIconColor = VnCyan, selectedTextColor = VnCyan, indicatorColor = VnSurface2,
                            unselectedIconColor = VnMuted, unselectedTextColor = VnMuted,
                        ),
                    )
                }
            }
        },
    ) { padding ->
        Box(Modifier.padding(padding)) {
            // A key that matches none of these nine falls to else and shows the current tab, so a
            // string from MoreScreen's onNavigate that matches nothing leaves the tab visible.
            when (screen) {
                "invoices" -> InvoicesScreen()
                "quotes" -> QuotesScreen()
                "clients" -> ClientsScreen()
                "tickets" -> TicketsScreen()
                "expenses" -> ExpensesScreen()
                "projects" -> ProjectsScreen()
                "employees" -> EmployeesScreen()
                "vat" -> VatScreen()
                "reminders" -> RemindersScreen()
                else -> when (tab) {
                    0 -> DashboardScreen()
                    1 -> TimeClockScreen()
                    // Sales can open four hub screens. Each callback only sets screen, and the
                    // when above shows the new screen on the next recomposition.
                    2 -> SalesScreen(
                        onInvoices = { screen = "invoices" },
                        onQuotes = { screen = "quotes" },
                        onClients = { screen = "clients" },
                        onTickets = { screen = "tickets" },
                    )
                    // Accounting reaches only the vat and expenses screens. The remaining keys are
                    // set from Sales or from More.
                    3 -> AccountingScreen(onOpenVat = { screen = "vat" }, onOpenExpenses = { screen = "expenses" })
                    else -> MoreScreen(
                        onLogout = { ApiClient.logout(ctx); tab = 0; loggedIn = false },
                        onNavigate = { screen = it },
                    )
                }
            }
        }
    }
}
