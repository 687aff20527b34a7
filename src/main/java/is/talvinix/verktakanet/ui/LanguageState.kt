package `is`.talvinix.verktakanet.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Holder for the active language — read by composables to drive recomposition. */
class LanguageState(initial: String) {
    /**
     * Writes are not checked against the available list, and each one recomposes readers.
     */
    var code by mutableStateOf(initial)
}
