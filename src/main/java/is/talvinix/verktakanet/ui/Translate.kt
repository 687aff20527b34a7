/*
 * Translates the app's fixed interface text, which is written in Icelandic at each call site, into
 * English or Polish at composition time. Two private maps hold the translations, keyed by the
 * exact Icelandic source string. t reads the active language code from LocalLanguage, picks the
 * matching map and falls back to the Icelandic key when the language or the key is unknown. Both
 * functions read LocalLanguage.current, so they must be called from composable code. A composable
 * that calls them picks up the value provided by the nearest enclosing LocalLanguage provider.
 */
package `is`.talvinix.verktakanet.ui

import androidx.compose.runtime.Composable

// Translations for the fixed UI strings, keyed by their Icelandic text.
// A key with no entry is shown unchanged.
private val EN: Map<String, String> = mapOf(
    "Yfirlit" to "Overview",
    "Tímar" to "Time",
    "Sala" to "Sales",
    "Bókhald" to "Books",
    "Meira" to "More",

    "Reikningar" to "Invoices",
    "Sölureikningar og greiðslur" to "Sales invoices and payments",
    "Tilboð" to "Quotes",
    "Tilboð til viðskiptavina" to "Quotes for clients",
    "Endurteknir" to "Recurring",
    "Áskriftir og reglubundnir" to "Subscriptions and recurring",
    "Þjónustusamningar" to "Service contracts",
    "Langtímasamningar" to "Long-term contracts",
    "Viðskiptavinir" to "Clients",
    "Skrá og upplýsingar" to "Register and details",
    "Þjónustubeiðnir" to "Service requests",
    "Beiðnir og úrlausnir" to "Requests and resolutions",

    "Reikningsskil" to "Financial statements",
    "Ársreikningar" to "Annual accounts",
    "Rekstur og efnahagur" to "Income and balance",
    "Sjóðsstreymi" to "Cash flow",
    "Peningaflæði" to "Money movement",
    "Höfuðbók" to "General ledger",
    "Bókhaldsfærslur" to "Ledger entries",
    "VSK-uppgjör" to "VAT return",
    "Virðisaukaskattur" to "Value added tax",

    "Kostnaður" to "Costs",
    "Kvittanir" to "Receipts",
    "Skanna með myndavél" to "Scan with camera",
    "Útgjöld" to "Expenses",
    "Kostnaður og reikningar" to "Costs and bills",

    "Lager" to "Inventory",
    "Vörur og birgðir" to "Goods and stock",
    "Birgjar" to "Suppliers",
    "Skrá birgja" to "Supplier register",

    "Afstemming" to "Reconciliation",
    "Bankaafstemming" to "Bank reconciliation",
    "Bera saman við bankann" to "Match against the bank",

    "Verk" to "Work",
    "Verkefni" to "Projects",
    "Öll verkefni" to "All projects",
    "Verkbókhald" to "Job costing",
    "Framlegð á hvert verk" to "Margin per job",
    "Arðsemi" to "Profitability",
    "Hagnaður per verk" to "Profit per job",
    "Tímalína" to "Timeline",
    "Áætlun verkefna" to "Project schedule",
    "Aukaverk" to "Extra work",
    "Viðbótarvinna" to "Additional work",
    "Verkskoðanir" to "Inspections",
    "Úttektir og eftirlit" to "Audits and supervision",
    "Verkstaðir (GPS)" to "Job sites (GPS)",
    "Staðsetningar fyrir stimplun" to "Locations for clocking",
    "Sjálfvirkar áminningar" to "Automatic reminders",
    "Minna á stimplun við komu" to "Remind to clock in on arrival",

    "Fólk" to "People",
    "Starfsmenn" to "Employees",
    "Skrá starfsmanna" to "Employee register",
    "Laun" to "Payroll",
    "Launakeyrslur og seðlar" to "Payroll runs and payslips",
    "Deildir" to "Departments",
    "Skipulag fyrirtækis" to "Company structure",
    "Undirverktakar" to "Subcontractors",
    "Aðkeypt vinna" to "Outsourced work",

    "Skýrslur (PDF)" to "Reports (PDF)",
    "Fjárhagsyfirlit" to "Financial overview",
    "Launaskýrsla" to "Payroll report",
    "Laun og staðgreiðsla" to "Wages and withholding",

    "Kerfi" to "System",
    "Tilkynningar" to "Notifications",
    "Áminningar um reikninga og VSK" to "Reminders for invoices and VAT",
    "Fréttir" to "News",
    "Nýjungar í VerktakaNet" to "What's new in VerktakaNet",
    "Tungumál" to "Language",
    "Útskrá" to "Sign out",

    "Áminningar virkar" to "Reminders active",
    "Áminningar óvirkar" to "Reminders off",
    "Þú færð áminningu við komu og brottför" to "You'll be reminded on arrival and departure",
    "Staðsetningarleyfi vantar" to "Location permission needed",
    "Hvernig þetta virkar" to "How this works",
    "Appið stimplar aldrei sjálft — það spyr, þú ræður." to "The app never clocks you in — it asks, you decide.",
    "Staðsetning er aðeins skráð við stimplun." to "Location is recorded only when clocking in or out.",
    "Ferðir þínar þar á milli eru hvergi geymdar." to "Your movements in between are never stored.",
    "Leyfa staðsetningu" to "Allow location",
    "Leyfa í bakgrunni" to "Allow in background",
    "Áminningar berast þegar appið er opið." to "Reminders arrive while the app is open.",

    "Netsamband" to "Connection",
    "Ekkert bíður sendingar" to "Nothing waiting to sync",
    "bíða sendingar" to "waiting to sync"
)

/**
 * Polish counterpart of EN, looked up only when the language code is "pl". Keys are compared as
 * whole strings, so each one must match the literal passed to t character for character, including
 * case, spaces, the trailing full stops and the em dash in the clocking sentence. A key that
 * differs even slightly is simply missed and the Icelandic text appears. Adding a new UI string
 * means adding it here and in EN separately. A language whose map lacks the entry falls back to
 * Icelandic while the other still translates.
 */
private val PL: Map<String, String> = mapOf(
    "Yfirlit" to "Przegląd",
    "Tímar" to "Czas",
    "Sala" to "Sprzedaż",
    "Bókhald" to "Księgi",
    "Meira" to "Więcej",

    "Reikningar" to "Faktury",
    "Sölureikningar og greiðslur" to "Faktury i płatności",
    "Tilboð" to "Oferty",
    "Tilboð til viðskiptavina" to "Oferty dla klientów",
    "Endurteknir" to "Cykliczne",
    "Áskriftir og reglubundnir" to "Subskrypcje i cykliczne",
    "Þjónustusamningar" to "Umowy serwisowe",
    "Langtímasamningar" to "Umowy długoterminowe",
    "Viðskiptavinir" to "Klienci",
    "Skrá og upplýsingar" to "Rejestr i dane",
    "Þjónustubeiðnir" to "Zgłoszenia",
    "Beiðnir og úrlausnir" to "Zgłoszenia i rozwiązania",

    "Reikningsskil" to "Sprawozdania",
    "Ársreikningar" to "Sprawozdania roczne",
    "Rekstur og efnahagur" to "Wynik i bilans",
    "Sjóðsstreymi" to "Przepływy pieniężne",
    "Peningaflæði" to "Ruch pieniędzy",
    "Höfuðbók" to "Księga główna",
    "Bókhaldsfærslur" to "Zapisy księgowe",
    "VSK-uppgjör" to "Rozliczenie VAT",
    "Virðisaukaskattur" to "Podatek VAT",

    "Kostnaður" to "Koszty",
    "Kvittanir" to "Paragony",
    "Skanna með myndavél" to "Skanuj aparatem",
    "Útgjöld" to "Wydatki",
    "Kostnaður og reikningar" to "Koszty i rachunki",

    "Lager" to "Magazyn",
    "Vörur og birgðir" to "Towary i zapasy",
    "Birgjar" to "Dostawcy",
    "Skrá birgja" to "Rejestr dostawców",

    "Afstemming" to "Uzgodnienia",
    "Bankaafstemming" to "Uzgodnienie bankowe",
    "Bera saman við bankann" to "Porównaj z bankiem",

    "Verk" to "Praca",
    "Verkefni" to "Projekty",
    "Öll verkefni" to "Wszystkie projekty",
    "Verkbókhald" to "Koszty zleceń",
    "Framlegð á hvert verk" to "Marża na zlecenie",
    "Arðsemi" to "Rentowność",
    "Hagnaður per verk" to "Zysk na zlecenie",
    "Tímalína" to "Oś czasu",
    "Áætlun verkefna" to "Harmonogram projektów",
    "Aukaverk" to "Prace dodatkowe",
    "Viðbótarvinna" to "Dodatkowa praca",
    "Verkskoðanir" to "Przeglądy",
    "Úttektir og eftirlit" to "Audyty i nadzór",
    "Verkstaðir (GPS)" to "Miejsca pracy (GPS)",
    "Staðsetningar fyrir stimplun" to "Lokalizacje do rejestracji",
    "Sjálfvirkar áminningar" to "Automatyczne przypomnienia",
    "Minna á stimplun við komu" to "Przypomnij o rejestracji",

    "Fólk" to "Ludzie",
    "Starfsmenn" to "Pracownicy",
    "Skrá starfsmanna" to "Rejestr pracowników",
    "Laun" to "Płace",
    "Launakeyrslur og seðlar" to "Listy płac i paski",
    "Deildir" to "Działy",
    "Skipulag fyrirtækis" to "Struktura firmy",
    "Undirverktakar" to "Podwykonawcy",
    "Aðkeypt vinna" to "Praca zlecona",

    "Skýrslur (PDF)" to "Raporty (PDF)",
    "Fjárhagsyfirlit" to "Przegląd finansowy",
    "Launaskýrsla" to "Raport płacowy",
    "Laun og staðgreiðsla" to "Płace i zaliczki",

    "Kerfi" to "System",
    "Tilkynningar" to "Powiadomienia",
    "Áminningar um reikninga og VSK" to "Przypomnienia o fakturach i VAT",
    "Fréttir" to "Aktualności",
    "Nýjungar í VerktakaNet" to "Nowości w VerktakaNet",
    "Tungumál" to "Język",
    "Útskrá" to "Wyloguj",

    "Áminningar virkar" to "Przypomnienia aktywne",
    "Áminningar óvirkar" to "Przypomnienia wyłączone",
    "Þú færð áminningu við komu og brottför" to "Otrzymasz przypomnienie przy wejściu i wyjściu",
    "Staðsetningarleyfi vantar" to "Brak zgody na lokalizację",
    "Hvernig þetta virkar" to "Jak to działa",
    "Appið stimplar aldrei sjálft — það spyr, þú ræður." to "Aplikacja nigdy nie rejestruje sama — pyta, Ty decydujesz.",
    "Staðsetning er aðeins skráð við stimplun." to "Lokalizacja zapisywana tylko przy rejestracji.",
    "Ferðir þínar þar á milli eru hvergi geymdar." to "Twoje trasy pomiędzy nie są nigdzie zapisywane.",
    "Leyfa staðsetningu" to "Zezwól na lokalizację",
    "Leyfa í bakgrunni" to "Zezwól w tle",
    "Áminningar berast þegar appið er opið." to "Przypomnienia przychodzą, gdy aplikacja jest otwarta.",

    "Netsamband" to "Połączenie",
    "Ekkert bíður sendingar" to "Nic nie czeka na wysyłkę",
    "bíða sendingar" to "czeka na wysyłkę"
)

/**
 * Returns the display text for an Icelandic source string in the current language. The language
 * code is matched exactly, so only the lowercase codes "en" and "pl" select a map. Any other code,
 * such as "is" or "EN", reaches the else branch and returns the key unchanged. Within a selected
 * map, a missing entry also yields the key through the elvis fallback, so the result is never null
 * and never empty unless the key is. For example, with "en", t("Lager") gives "Inventory", while
 * t("Lager ") with a trailing space gives "Lager ". With "pl", t("Kerfi") gives "System".
 */
@Composable
fun t(key: String): String = when (LocalLanguage.current.code) {
    "en" -> EN[key] ?: key
    "pl" -> PL[key] ?: key
    else -> key // Icelandic is the source; nothing to translate away from.
}

/**
 * Exposes the raw language code from LocalLanguage without mapping it. Callers can use it to
 * branch on language for things the string maps cannot cover. Because it returns the code as is,
 * comparisons against it need the same exact lowercase values that t checks. It reads the same
 * composition local as t, so it is likewise callable only from composable code. Its result follows
 * whatever value the nearest enclosing provider supplies.
 */
@Composable
fun currentLanguage(): String = LocalLanguage.current.code
