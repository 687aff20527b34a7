/*
 * Shows a scrollable Compose screen for arrival reminders. It has a heading, a status card whose
 * icon, tint and texts switch on whether fine location permission is granted, and a list
 * explaining how location is used. A button to request the permission appears only while it is
 * missing, and a card shows how many entries OfflineQueue holds. The permission flag is checked
 * once through ContextCompat and afterwards changes only through the launcher result. InfoLine
 * lays out each row of the explanation list.
 */
package `is`.talvinix.verktakanet.ui

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material.icons.filled.NotificationsOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import `is`.talvinix.verktakanet.data.OfflineQueue

@Composable
fun RemindersScreen() {
    val context = LocalContext.current
    // remember has no keys, so the initial check survives recompositions. A permission granted or
    // revoked elsewhere, such as in system settings while the screen stays composed, is not picked
    // up until the composable leaves and re-enters composition.
    var hasLocation by remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED
        )
    }
    // The callback receives true when the user grants the permission and false when they deny it.
    // Assigning it to hasLocation recomposes the status card and the request button together, so a
    // denial leaves the button visible for another try.
    val fineLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        hasLocation = it
    }

    Column(
        modifier = Modifier.fillMaxSize().background(VnBg).verticalScroll(rememberScrollState()),
    ) {
        TrialBanner()

        Text(
            t("Sjálfvirkar áminningar"),
            color = VnText,
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(start = 20.dp, end = 20.dp, top = 20.dp, bottom = 6.dp),
        )
        Text(
            text = t("Minna á stimplun við komu"),
            color = VnMuted,
            fontSize = 13.sp,
            modifier = Modifier.padding(horizontal = 20.dp),
        )

        // Status: leyfi staðsetningar.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(VnSurface)
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // contentDescription is null, so screen readers get the state only from the two texts
            // beside the icon.
            Icon(
                imageVector = if (hasLocation) Icons.Default.NotificationsActive else Icons.Default.NotificationsOff,
                contentDescription = null,
                tint = if (hasLocation) VnGreen else VnAmber,
                modifier = Modifier.size(26.dp),
            )
            Spacer(Modifier.width(14.dp))
            // weight(1f) gives this column the width left after the 26dp icon and the 14dp spacer,
            // so long translated texts wrap instead of overflowing the card.
            Column(Modifier.weight(1f)) {
                Text(
                    if (hasLocation) t("Áminningar virkar") else t("Áminningar óvirkar"),
                    color = VnText, fontSize = 15.sp, fontWeight = FontWeight.Bold,
                )
                Text(
                    if (hasLocation) t("Þú færð áminningu við komu og brottför")
                    else t("Staðsetningarleyfi vantar"),
                    color = VnMuted, fontSize = 12.sp,
                )
            }
        }

        // Hvernig þetta virkar — gagnsætt um persónuvernd.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(VnSurface2)
                .padding(16.dp),
        ) {
            Text(t("Hvernig þetta virkar"), color = VnCyan, fontSize = 12.sp, fontWeight = FontWeight.ExtraBold)
            Spacer(Modifier.height(10.dp))
            InfoLine("✓", t("Appið stimplar aldrei sjálft — það spyr, þú ræður."))
            InfoLine("✓", t("Staðsetning er aðeins skráð við stimplun."))
            InfoLine("✓", t("Ferðir þínar þar á milli eru hvergi geymdar."))
            InfoLine("ℹ", t("Áminningar berast þegar appið er opið."))
        }

        // The button exists only while permission is missing, and it vanishes on the recomposition
        // that follows a grant.
        if (!hasLocation) {
            // Only ACCESS_FINE_LOCATION is requested here. Coarse location alone would still leave
            // hasLocation false.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(20.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(VnGradient)
                    .clickableNoRipple { fineLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION) }
                    .padding(vertical = 15.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(t("Leyfa staðsetningu"), color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            }
        }

        // Netsamband / bið eftir sendingu.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(VnSurface)
                .padding(16.dp),
        ) {
            // uppercase() is applied after translation, so the heading is capitalised in whatever
            // language t returns.
            Text(t("Netsamband").uppercase(), color = VnMuted, fontSize = 11.sp, fontWeight = FontWeight.ExtraBold)
            Spacer(Modifier.height(8.dp))
            // The count is read directly during composition and is not kept in state. It refreshes
            // only when the screen recomposes for another reason, such as a permission change, and
            // the read repeats on every recomposition.
            val qCount = OfflineQueue.count(context)
            // A count of 0 shows the green "nothing waiting" text. A count of 3 shows "3 "
            // followed by the translated waiting phrase, tinted amber.
            Text(
                if (qCount == 0) t("Ekkert bíður sendingar") else "$qCount ${t("bíða sendingar")}",
                color = if (qCount == 0) VnGreen else VnAmber,
                fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
            )
        }

        Spacer(Modifier.height(30.dp))
    }
}

@Composable
private fun InfoLine(mark: String, text: String) {
    // Alignment.Top keeps the mark level with the first line when the text wraps onto several
    // lines. The 19sp line height spaces those wrapped lines.
    Row(modifier = Modifier.padding(vertical = 4.dp), verticalAlignment = Alignment.Top) {
        // The mark is always tinted green, whether it is a check or the info sign.
        Text(mark, color = VnGreen, fontSize = 13.sp)
        Spacer(Modifier.width(10.dp))
        Text(text, color = VnText, fontSize = 13.sp, lineHeight = 19.sp)
    }
}
