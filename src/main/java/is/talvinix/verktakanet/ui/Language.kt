/*
 * Lets the user pick the app language from a dropdown and shares the active code through a
 * composition local that holds a LanguageState. Tapping the pill opens the menu. Choosing an entry
 * saves the code with LanguageManager, writes it into the shared state so composables reading it
 * recompose, and closes the menu.
 */
package `is`.talvinix.verktakanet.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Used when no provider sets a value, so readers still see Icelandic.
 */
val LocalLanguage = compositionLocalOf { LanguageState("is") }

@Composable
fun LanguagePicker() {
    val ctx = LocalContext.current
    val lang = LocalLanguage.current
    val open = remember { mutableStateOf(false) }
    Box {
        Row(
            Modifier
                .background(VnSurface2, RoundedCornerShape(8.dp))
                .clickableNoRipple { open.value = true }
                .padding(horizontal = 12.dp, vertical = 8.dp)
        ) {
            // Codes not found in the table show Icelandic's flag and name.
            Text("${LanguageManager.flag(lang.code)}  ${LanguageManager.name(lang.code)}",
                color = VnText, fontSize = 13.sp)
        }
        DropdownMenu(expanded = open.value, onDismissRequest = { open.value = false }) {
            // Each triple destructures as code, flag, display name, in table order.
            LanguageManager.available.forEach { (code, flag, name) ->
                DropdownMenuItem(
                    text = { Text("$flag  $name") },
                    onClick = {
                        LanguageManager.set(ctx, code)
                        lang.code = code
                        open.value = false
                    }
                )
            }
        }
    }
}
