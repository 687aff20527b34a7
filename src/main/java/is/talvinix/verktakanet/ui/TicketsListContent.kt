/*
 * Turns the tickets in a mutable state into row cards of a lazy column, with null keys so rows are
 * tracked by position.
 */
package `is`.talvinix.verktakanet.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import `is`.talvinix.verktakanet.R
import `is`.talvinix.verktakanet.data.Ticket

internal class TicketsListContent(private val itemsState: MutableState<List<Ticket>>) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        val list = itemsState.value
        lazyColumn.items(list.size, null, { null }) {
            val t = list[it]
            // Open tickets get the amber tag and closed ones green; a missing subject shows the
            // id, as "#12" for id 12.
            RowCard(
                title = t.subject ?: "#${t.id}",
                subtitle = t.body,
                tag = stringResource(if (t.isOpen) R.string.open else R.string.closed),
                tagColor = if (t.isOpen) VnAmber else VnGreen,
            )
        }
    }
}
