/*
 * Turns the quotes held in a mutable state into row cards of a lazy column, reading the state once
 * each time the column's content is built.
 */
package `is`.talvinix.verktakanet.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import `is`.talvinix.verktakanet.data.Quote

internal class QuotesListContent(private val itemsState: MutableState<List<Quote>>) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        val list = itemsState.value
        lazyColumn.items(list.size, null, { null }) {
            val q = list[it]
            // The title falls back from title to number to id, so both null with id 7 shows "#7";
            // only "accepted" gets green.
            RowCard(
                title = q.title ?: q.number ?: "#${q.id}",
                subtitle = q.number,
                value = if (q.total > 0.0) kr(q.total) else null,
                tag = q.status,
                tagColor = if (q.status == "accepted") VnGreen else VnAmber,
            )
        }
    }
}
